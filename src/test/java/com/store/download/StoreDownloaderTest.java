/*
 * Checks three things. StoreDownloader fetches a zip from a file URI into a folder, reports
 * progress only to the listener for that package and reports a missing source as a failure.
 * PluginUtils.unzipPlugin takes the video out of the downloaded zip but refuses a file that isn't
 * a zip or holds no video. The download ends after download() returns, so that helper polls the
 * events its listeners record.
 */
package com.store.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltarel.incall.utils.DownloadFileUtils;
import com.daltarel.incall.utils.PluginUtils;
import com.store.module.StoreOnlineBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoreDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copy-on-write, as callbacks may add to it while the polling loop reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private DownloadProgressListener listener(final String pkg) {
        return new DownloadProgressListener() {
            public String getPkgName() {
                return pkg;
            }

            public void onProgress(String pkgName, int progress) {
                events.add(pkgName + " " + progress);
            }

            public void onFailed(String pkgName) {
                events.add(pkgName + " failed");
            }
        };
    }

    private void download(String pkg, File source, File dir) throws Exception {
        StoreOnlineBean bean = new StoreOnlineBean();
        bean.setDownurl(source.toURI().toString());
        StoreDownloader downloader = StoreDownloader.getInstance(RuntimeEnvironment.getApplication());
        DownloadProgressListener mine = listener(pkg);
        // A listener for another package, so the tests can check that events reach only the
        // matching one.
        DownloadProgressListener other = listener("other");
        downloader.registerListener(mine);
        downloader.registerListener(other);
        events.clear();
        downloader.download(bean, pkg, dir.getPath());
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms until this package reaches 100 or any failure shows, for at most 5 s;
        // a timeout fails nothing here and is left to the assertions that follow.
        while (!events.toString().contains(pkg + " 100") && !events.toString().contains("failed") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        downloader.unregisterListener(mine);
        downloader.unregisterListener(other);
    }

    @Test
    public void aDownloadReportsProgressToItsPackageOnlyAndItsZipUnzips() throws Exception {
        File zip = folder.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("a/video.mp4"));
            // Seeded, so the bytes are the same on every run.
            byte[] video = new byte[20000];
            new java.util.Random(1).nextBytes(video);
            out.write(video);
        }
        File dir = new File(folder.getRoot(), "dl");
        download("pkg", zip, dir);

        assertEquals("pkg 100", events.get(events.size() - 1));
        // More than two events means progress came in steps before the final 100.
        assertTrue(events.size() > 2);
        assertFalse(events.toString().contains("other"));
        File video = new File(folder.getRoot(), "pkg.mp4");
        // The entry sits under a/, yet unzipPlugin finds it by "video" and writes all 20000 bytes
        // to pkg.mp4.
        assertTrue(PluginUtils.unzipPlugin(DownloadFileUtils.getDownloadedFile(null, dir.getPath()), "video", "pkg", video.getPath()));
        assertEquals(20000, video.length());
    }

    @Test
    public void aMissingFileFailsAndABadZipDoesNotUnzip() throws Exception {
        File dir = new File(folder.getRoot(), "dl");
        download("pkg", new File(folder.getRoot(), "missing.zip"), dir);
        // A missing source gives a single failure event, with no progress before it, and leaves no
        // downloaded file.
        assertEquals("[pkg failed]", events.toString());
        assertFalse(new File(DownloadFileUtils.getDownloadedFile(null, dir.getPath())).exists());

        // newFile makes an empty file, which unzipPlugin rejects as not a zip.
        File notZip = folder.newFile("bad.zip");
        assertFalse(PluginUtils.unzipPlugin(notZip.getPath(), "video", "pkg", new File(folder.getRoot(), "v").getPath()));
        File noVideo = folder.newFile("novideo.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(noVideo))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write(1);
        }
        assertFalse(PluginUtils.unzipPlugin(noVideo.getPath(), "video", "pkg", new File(folder.getRoot(), "v").getPath()));
    }
}
