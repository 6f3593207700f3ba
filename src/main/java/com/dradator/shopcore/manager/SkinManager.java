/*
 * Process-wide skin state, created lazily through InstanceHolder. Construction loads the skin JSON
 * saved under SKIN_KEY, falls back to DEFAULT_CONFIG when that is null or empty, applies it and
 * posts event 1. updateSkinConfig repeats the save, apply and post for a new skin. applyConfig
 * stores the parsed sub2 color in colorResult and uses putColorVariants with the ALPHA_STEPS
 * percentages to build --main-color style keys.
 */
package com.dradator.shopcore.manager;

import android.graphics.Color;

import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.SkinConfig;
import com.dradator.shopcore.model.SkinModel;
import com.dradator.shopcore.utils.AppUtil;
import com.dradator.shopcore.utils.GsonUtil;
import com.dradator.shopcore.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class SkinManager {

    public SkinConfig config;
    /**
     * Holds the parsed sub2 color; it is -1 until applyConfig runs.
     */
    public int colorResult = -1;
    /**
     * Fallback skin; its colors use the rgba(r, g, b, 1) form that putColorVariants rewrites.
     */
    public static final SkinConfig DEFAULT_CONFIG = new SkinConfig( 
        "rgba(242, 51, 64, 1)", "rgba(254, 126, 16, 1)", "rgba(242, 51, 64, 1)");
    public final int getLuxuryStyle() {
        // Returns 0 when the config field is null.
        return config != null ? config.getLuxuryStyle() : 0;
    }

    /**
     * Alpha percentages per color role; each step n adds a key ending in -n with alpha n/100.
     */
    public static final Map<String, int[]> ALPHA_STEPS = new HashMap<String, int[]>() {{ 
        put("main", new int[]{6, 30, 60}); 
        put("sub1", new int[]{10}); 
        put("sub2", new int[]{5, 6, 8, 10, 12, 17, 40, 50, 60, 70});
    }};

    /**
     * Passed as the first argument to AppUtil.parseRgbaColor for the matching color.
     */
    public static final int MAIN_COLOR = Color.parseColor("#FFF23340");
    public static final int SUB1_COLOR = Color.parseColor("#FFFE7E10");
    public static final int SUB2_COLOR = Color.parseColor("#FFF23340");
    public SkinManager() { 
        // A fresh install parses {}, and the check below falls back when that yields null or an
        // empty config.
        String savedConfig = PreferenceUtil.getString("SKIN_KEY", "{}");
        SkinConfig config = GsonUtil.fromJson(savedConfig, SkinConfig.class);
        if (config == null || config.isEmpty()) {
            config = DEFAULT_CONFIG;
        }        
        this.config = config;
        applyConfig(config);
        EventBus.getDefault().post(new MessageEvent(1));
    }

    public static final class InstanceHolder {
        /**
         * The holder class delays creating the singleton until getInstance first touches it, and
         * the JVM runs that initialization once.
         */
        public static final SkinManager instance = new SkinManager();
    }

    public static SkinManager getInstance() {
        return InstanceHolder.instance;
    }

    /** The product list settings from the last shop style reply. */
    public SkinModel.ProdSearchListConfig prodListInfoConfig;

    /**
     * Saves and applies a new skin and posts event 1; an empty skin or the one in use is ignored.
     */
    public final void updateSkinConfig(SkinConfig config) {
        // Equality is judged by serialized JSON, so a skin with the same serialized form as the
        // current one saves nothing and posts no event.
        String json = GsonUtil.toJson(config);
        if (config == null || config.isEmpty() || json.equals(GsonUtil.toJson(this.config))) {
            return;
        }
        this.config = config;
        PreferenceUtil.putValue(json, "SKIN_KEY");
        applyConfig(config);
        EventBus.getDefault().post(new MessageEvent(1));
    }

    public final void updateProdListInfoConfig(SkinModel.ProdSearchListConfig listConfig) {
        prodListInfoConfig = listConfig;
    }

    public final void applyConfig(SkinConfig config) {
        String mainColor = config.getMainColor();
        AppUtil.parseRgbaColor(MAIN_COLOR, mainColor);
        String sub1Color = config.getSub1Color();
        AppUtil.parseRgbaColor(SUB1_COLOR, sub1Color);
        String sub2Color = config.getSub2Color();
        colorResult = AppUtil.parseRgbaColor(SUB2_COLOR, sub2Color);
        HashMap<String, String> colors = new HashMap<>();
        // Each call adds keys only for colors written as rgba strings; any other color adds
        // nothing.
        putColorVariants("--main-color", config.getMainColor(),  
            ALPHA_STEPS.get("main"), colors);
        putColorVariants("--sub1-color", config.getSub1Color(),  
            ALPHA_STEPS.get("sub1"), colors);
        putColorVariants("--sub2-color", config.getSub2Color(),  
            ALPHA_STEPS.get("sub2"), colors);

        for (Map.Entry<String, String> item : colors.entrySet()) {
            if (!item.getKey().isEmpty() && !item.getValue().isEmpty()) {
                String key = item.getKey();
                String value = item.getValue();
            }
        }
    }

    public static void putColorVariants(String base, String originalColor,  
                                    int[] alphaSteps, HashMap<String, String> map) {
        // Colors without rgba, such as hex values, add no keys at all.
        if (originalColor != null && !originalColor.isEmpty() && originalColor.contains("rgba")) {
            map.put(base, originalColor);
            if (alphaSteps != null && alphaSteps.length != 0) {
                for (int i = 0; i < alphaSteps.length; i++) {
                    double alpha = alphaSteps[i] / 100.0;
                    // Only the exact text ", 1)" is replaced. For example, rgba(242, 51, 64, 1)
                    // with step 6 becomes rgba(242, 51, 64, 0.06) under --main-color-6.
                    String newColor = originalColor.replace(", 1)", 
                        ", " + String.valueOf(alpha) + ")");
                    map.put(base + "-" + alphaSteps[i], newColor);
                }
            }
        }
    }
}
