// Stand-in for an ad network's native ad (ad networks are not rebuilt here); never loaded here.
package com.facebook.ads;

import android.view.View;

public class NativeAd {
    private final String title;
    private final Image cover;
    private final Image icon;

    public NativeAd(String title, String coverUrl, String iconUrl) {
        this.title = title;
        this.cover = new Image(coverUrl);
        this.icon = new Image(iconUrl);
    }

    public Image getAdCoverImage() {
        return cover;
    }

    public Image getAdIcon() {
        return icon;
    }

    public String getAdTitle() {
        return title;
    }

    /**
     * Empty here, unlike the library, which tracks impressions and clicks on the view.
     */
    public void registerViewForInteraction(View view) {
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
