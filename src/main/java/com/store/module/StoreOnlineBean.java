/*
 * Model of a store module tree parsed from JSON. parse builds one bean from a JSONObject and
 * recurses into the "child" array, passing the new bean as parent so children inherit author,
 * author URL, update time and root URL, and use the parent's id as their default category id.
 * Relative paths for the icon, banner, preview, stickers, download and story are resolved against
 * the root URL through UrlResolver. Recommendations are ids from "recommend" matched against
 * direct children, and toJson writes the bean back out with Gson.
 */
package com.store.module;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreOnlineBean implements Serializable {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_ROOT = 0;
    public static final int TYPE_FUNC = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_ITEM = 3;


    /**
     * Story values with this prefix have their remainder resolved against rootUrl, and the prefix
     * is kept in front.
     */
    public static final String STORE_STORY_PREFIX = "url://";
    public static final String STORE_STORY_OTHER_COUNTRY = "OTHER";

    public static final int LOCK_PAGE_MAIN = 1;
    public static final int LOCK_PAGE_DETAIL = 2;


    //模块的控制字段
    private boolean buy;
    private boolean lockMain;
    /**
     * Set to -1 by parse when "lockPos" is absent.
     */
    private int lockPosition;

    /**
     * 模块ID
     */
    private String id;

    /**
     * 模块名称
     */
    private String name;

    /**
     * 模块分类ID
     */
    private String categoryId;

    /**
     * 模块风格
     */
    private String style;

    /**
     * 模块参数
     */
    private String param;

    /**
     * 模块故事
     */
    private String story;

    /**
     * 作者
     */
    private String author;

    /**
     * 作者地址
     */
    private String authorUrl;

    /**
     * 最近更新
     */
    private String lastUpdate;

    /**
     * icon地址
     */
    private String icon;

    /**
     * 预览图
     */
    private String preview;

    /**
     * 表情列表
     */
    private List<String> stickerUrls;

    /**
     * banner
     */
    private String banner;

    /**
     * 包名
     */
    private String pkgName;

    /**
     * 大小
     */
    private String size;

    /**
     * 下载地址
     */
    private String downUrl;

    /**
     * 跳转地址
     */
    private String jumpUrl;

    /**
     * 相对路径开头，用来组合icon，banner，downurl等
     */
    private String rootUrl;

    /**
     * 被推荐的模块
     */
    private ArrayList<StoreOnlineBean> recommends;

    /**
     * 子模块
     */
    private ArrayList<StoreOnlineBean> childModules;

    /**
     * Holds one of the TYPE_ constants; parse leaves TYPE_UNKNOWN when "type" is missing.
     */
    private int type;

    /**
     * Set to -1 by parse when "version" is missing.
     */
    private int versionCode;

    /**
     * google market 代理下载
     */
    private boolean downloadOnGP;

    public void setLockMain(boolean lockMain) {
        this.lockMain = lockMain;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public boolean isLockMain() {
        return lockMain;
    }

    public boolean isBuy() {
        return buy;
    }

    public int getLockPosition() {
        return lockPosition;
    }

    public void setLockPosition(int lockPosition) {
        this.lockPosition = lockPosition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public List<String> getStickerUrls() {
        return stickerUrls;
    }

    public void setStickerUrls(List<String> stickerUrls) {
        this.stickerUrls = stickerUrls;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownurl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public ArrayList<StoreOnlineBean> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<StoreOnlineBean> recommends) {
        this.recommends = recommends;
    }

    public ArrayList<StoreOnlineBean> getChildModules() {
        return childModules;
    }

    public void setChildModules(ArrayList<StoreOnlineBean> childModules) {
        this.childModules = childModules;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersioncode(int versioncode) {
        this.versionCode = versioncode;
    }

    public int getVersioncode() {
        return versionCode;
    }

    public boolean isDownloadOnGP() {
        return downloadOnGP;
    }

    public void setDownloadOnGP(boolean downloadOnGP) {
        this.downloadOnGP = downloadOnGP;
    }

    public static StoreOnlineBean parse(JSONObject jo, StoreOnlineBean parent) {
        StoreOnlineBean module = new StoreOnlineBean();


        // For a root (null parent) every inherited default is an empty string, so missing keys
        // never yield null here.
        final String defaultAuthor = parent != null ? parent.getAuthor() : "";
        final String defaultAuthUrl = parent != null ? parent.getAuthorUrl() : "";
        final String defaultLastUpdate = parent != null ? parent.getLastUpdate() : "";
        // The default category is the parent's own id, not the parent's category id.
        final String defaultCategoryId = parent != null ? parent.getId() : "";
        final String pRootUrl = parent != null ? parent.getRootUrl() : "";


        module.setId(jo.optString("id", ""));
        module.setName(jo.optString("name", ""));

        module.setCategoryId(jo.optString("cId", defaultCategoryId));
        module.setStyle(jo.optString("style", ""));
        module.setParam(jo.optString("param", ""));
        module.setAuthor(jo.optString("author", defaultAuthor));
        module.setAuthorUrl(jo.optString("aUrl", defaultAuthUrl));
        module.setLastUpdate(jo.optString("time", defaultLastUpdate));
        module.setPkgName(jo.optString("pkgname", ""));
        module.setSize(jo.optString("size", ""));
        module.setType(jo.optInt("type", TYPE_UNKNOWN));
        module.setBuy(jo.optBoolean("isBuy", false));
        module.setLockMain(jo.optBoolean("isLockMain", false));
        module.setLockPosition(jo.optInt("lockPos", -1));
        module.setDownloadOnGP(jo.optBoolean("isDownloadOnGP", false));

        // A child without "rootUrl" resolves its paths against the nearest ancestor that set one.
        final String rootUrl = jo.optString("rootUrl", pRootUrl);
        module.setRootUrl(rootUrl);

        // A null fallback tells an absent key apart from a present one; absent icon, banner,
        // preview and download become empty strings, not resolved paths.
        final String ic = jo.optString("icon", null);
        final String pre = jo.optString("preview", null);
        final String banner = jo.optString("banner", null);

        module.setIcon(ic != null ? UrlResolver.resolve(rootUrl, ic) : "");
        module.setBanner(banner != null ? UrlResolver.resolve(rootUrl, banner) : "");

        if (pre != null) {
            // Preview may hold several paths joined by '#'. Example: "a.png#b.png" becomes
            // resolve(root,"a.png") + "#" + resolve(root,"b.png"). A value made only of '#' splits
            // to nothing and is kept raw.
            final String resArray[] = pre.split("#");
            String pres = pre;
            if (resArray.length == 1) {
                pres = UrlResolver.resolve(rootUrl, pre);
            } else if (resArray.length > 1) {
                StringBuilder sb = new StringBuilder();
                for (String pInfo : resArray) {
                    sb.append(UrlResolver.resolve(rootUrl, pInfo)).append("#");
                }
                // Drops the trailing '#' left by the loop.
                sb.deleteCharAt(sb.length() - 1);
                pres = sb.toString();
            }
            module.setPreview(pres);
        } else {
            module.setPreview("");
        }

        final String stickers = jo.optString("stickerUrls", null);
        // An absent key leaves the list null, while a value made only of '#' gives an empty list.
        if (stickers != null) {
            List<String> list = new ArrayList<>();
            final String resArray[] = stickers.split("#");
            if (resArray.length == 1) {
                list.add(UrlResolver.resolve(rootUrl, resArray[0]));
            } else if (resArray.length > 1) {
                for (String pInfo : resArray) {
                    String res = UrlResolver.resolve(rootUrl, pInfo);
                    list.add(res);
                }
            }
            module.setStickerUrls(list);
        } else {
            module.setStickerUrls(null);
        }

        final String downUrl = jo.optString("downurl", null);
        module.setDownurl(downUrl != null ? UrlResolver.resolve(rootUrl, downUrl) : "");

        // The jump URL is stored as given and never resolved against rootUrl.
        final String jumpUrl = jo.optString("jumpUrl", "");
        module.setJumpUrl(jumpUrl);

        final String story = jo.optString("story", null);
        if (story != null) {
            String sr = story;
            // 带前缀的故事地址按rootUrl解析
            if (story.startsWith(STORE_STORY_PREFIX)) {
                sr = STORE_STORY_PREFIX + UrlResolver.resolve(rootUrl, story.substring(STORE_STORY_PREFIX.length()));
            }
            module.setStory(sr);
        } else {
            module.setStory("");
        }

        JSONArray ja = jo.optJSONArray("recommend");
        ArrayList<String> recommendIds = null;
        if (ja != null) {
            recommendIds = new ArrayList<>(ja.length());

            // Empty ids are skipped, so blank entries never match a child.
            for (int i = 0; i < ja.length(); i++) {
                final String sid = ja.optString(i);
                if (!TextUtils.isEmpty(sid)) {
                    recommendIds.add(sid);
                }
            }
        }

        // Recommends stays null unless "recommend" is present, even if no child matches later.
        if (recommendIds != null) {
            module.recommends = new ArrayList<>(recommendIds.size());
        }

        module.setVersioncode(jo.optInt("version", -1));

        final JSONArray childArray = jo.optJSONArray("child");
        if (childArray != null) {
            module.childModules = new ArrayList<>(childArray.length());
            for (int j = 0; j < childArray.length(); j++) {
                JSONObject childJ = childArray.optJSONObject(j);
                if (childJ != null) {
                    // The child is parsed after this bean's id, author, time and rootUrl are set,
                    // because it reads them as its defaults.
                    StoreOnlineBean sbean = StoreOnlineBean.parse(childJ, module);
                    module.childModules.add(sbean);
                    String sid = sbean.getId();
                    // Only direct children can be recommended; matches follow child order, not
                    // recommend order, and ids with no matching child are dropped.
                    if (recommendIds != null && !TextUtils.isEmpty(sid) && recommendIds.contains(sid)) {
                        module.recommends.add(sbean);
                    }
                }
            }
        }
        return module;
    }

    public String toJson()
    {
        Gson gson=new Gson();
        // Gson writes Java field names such as authorUrl and downUrl, not the keys parse reads
        // such as "aUrl" and "downurl", so this output cannot be fed back to parse as is.
        return gson.toJson(this);
    }
}
