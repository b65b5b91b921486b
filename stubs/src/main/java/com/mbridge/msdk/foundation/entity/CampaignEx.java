// Stand-in for the MBridge SDK's campaign entity (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.entity;

/** A campaign: plct and plctb are its own timeouts in seconds (0: none), its timestamp when stored, in epoch ms. */
public class CampaignEx {
    private String id;
    private String campaignUnitId;
    private String requestId;
    private String requestIdNotice;
    private String cmptEntryUrl;
    private int adType;
    private int readyState;
    private int loadTimeoutState;
    private int plct;
    private int plctb;
    private long timestamp;
    private boolean bidCampaign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }

    public void setCampaignUnitId(String campaignUnitId) {
        this.campaignUnitId = campaignUnitId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestIdNotice() {
        return requestIdNotice;
    }

    public void setRequestIdNotice(String requestIdNotice) {
        this.requestIdNotice = requestIdNotice;
    }

    public String getCMPTEntryUrl() {
        return cmptEntryUrl;
    }

    public void setCMPTEntryUrl(String cmptEntryUrl) {
        this.cmptEntryUrl = cmptEntryUrl;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getReadyState() {
        return readyState;
    }

    public void setReadyState(int readyState) {
        this.readyState = readyState;
    }

    public int getLoadTimeoutState() {
        return loadTimeoutState;
    }

    public void setLoadTimeoutState(int loadTimeoutState) {
        this.loadTimeoutState = loadTimeoutState;
    }

    public int getPlct() {
        return plct;
    }

    public void setPlct(int plct) {
        this.plct = plct;
    }

    public int getPlctb() {
        return plctb;
    }

    public void setPlctb(int plctb) {
        this.plctb = plctb;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBidCampaign() {
        return bidCampaign;
    }

    public void setBidCampaign(boolean bidCampaign) {
        this.bidCampaign = bidCampaign;
    }
}
