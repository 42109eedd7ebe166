/*
 * Holds the remote configuration as a plain bean filled through setters. Constants.showAd reads
 * showAD and popupProbability from it to decide whether an interstitial ad appears.
 */
package com.solsatia.d_feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台配置
 */
public class FreeMusic {

    private boolean JMD;
    private boolean forcedUpdate;
    /**
     * The chance of an ad as a whole percentage. Constants.showAd compares random.nextInt(100)
     * against it, so 30 shows an ad on about 30 of every 100 calls, 0 never shows one, and 100 or
     * more always shows one while showAD is on.
     */
    private int popupProbability;
    private String promotionHtml;
    private String promotionID;
    private boolean showAD;
    private boolean showUpdate;
    private boolean tubeDownload;
    private String versionJMD;
    private String tubeEngine;
    private int strategyAD = 0;
    /**
     * Both name lists are created once and are final, so the add methods never meet null;
     * duplicate names are kept.
     */
    private final List<String> singerNames = new ArrayList<>();
    private final List<String> songNames = new ArrayList<>();

    public void setJMD(boolean JMD) {
        this.JMD = JMD;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public int getPopupProbability() {
        return popupProbability;
    }

    public void setPopupProbability(int popupProbability) {
        this.popupProbability = popupProbability;
    }

    public void setPromotionHtml(String promotionHtml) {
        this.promotionHtml = promotionHtml;
    }

    public void setPromotionID(String promotionID) {
        this.promotionID = promotionID;
    }

    public boolean isShowAD() {
        return showAD;
    }

    public void setShowAD(boolean showAD) {
        this.showAD = showAD;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public void setTubeDownload(boolean tubeDownload) {
        this.tubeDownload = tubeDownload;
    }

    public void setVersionJMD(String versionJMD) {
        this.versionJMD = versionJMD;
    }

    public void setTubeEngine(String tubeEngine) {
        this.tubeEngine = tubeEngine;
    }

    public void setStrategyAD(int strategyAD) {
        this.strategyAD = strategyAD;
    }

    public void addSingerNames(String name) {
        singerNames.add(name);
    }

    public void addSongNames(String name) {
        songNames.add(name);
    }
}
