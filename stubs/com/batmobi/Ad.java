// Stand-in for an ad network's ad (ad networks are not rebuilt here).
package com.batmobi;

import java.util.Collections;
import java.util.List;

public class Ad {
    public static final String AD_CREATIVE_SIZE_1200x627 = "1200x627";
    private final String campId;
    private final String name;
    private final String icon;
    private final String creative;

    public Ad(String campId, String name, String icon, String creative) {
        this.campId = campId;
        this.name = name;
        this.icon = icon;
        this.creative = creative;
    }

    public String getCampId() {
        return campId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getCreatives(String size) {
        return Collections.singletonList(creative);
    }
}
