/*
 * Holds the result of the app's version-check call: a success flag, update fields (store link,
 * whether the update is mandatory, numeric version strings) and an optional message with its type.
 * The constructor fills eight fields. msgType and displayMessage stay null until their setters
 * run, and each getter returns its field unchanged.
 */
package com.pelvolin.parentconnect.stfrancishighschoolsslc;

public class BaseResponse {
    private boolean success;
    /**
     * msgType selects how displayMessage is shown: HomeScreenActivity.showWarningAlert treats "1"
     * as an alert closed by its button and "2" as one that closes the app when cancelled; any
     * other value shows nothing.
     */
    private String msgType;
    private String displayMessage;
    private String version;
    private String message;
    private String appLink;
    private boolean isMandatory;
    /**
     * mobAppVersion and androidVersion are kept as text but compared as integers by
     * HomeScreenActivity.versionCheck, so a non-empty value must be digits or Integer.parseInt
     * throws NumberFormatException.
     */
    private String mobAppVersion;
    private String androidVersion;
    private String bundleName;

    public BaseResponse(boolean success, String version, String message, String appLink, boolean isMandatory, String mobAppVersion, String androidVersion, String bundleName) {
        this.success = success;
        this.version = version;
        this.message = message;
        this.appLink = appLink;
        this.isMandatory =isMandatory;
        this.mobAppVersion=mobAppVersion;
        this.androidVersion=androidVersion;
        this.bundleName=bundleName;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getVersion() {
        return version;

    }

    public String getMessage() {
        return message;

    }

    public String getAppLink() {
        return appLink;
    }
    /**
     * Returns the primitive field boxed as a Boolean, so the result is never null.
     */
    public Boolean getIsMandatory() {
        return isMandatory;

    }
    public String getMobAppVersion() {
        return mobAppVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }
    public String getBundleName() {
        return bundleName;
    }
    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setAppLink(String appLink)
    {
        this.appLink = appLink;
    }

    public void setIsMandatory(boolean isMandatory)
    {
        this.isMandatory = isMandatory;
    }
    public void setMobAppVersion(String mobAppVersion)
    {
        this.mobAppVersion = mobAppVersion;
    }
    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }
    public void setAndroidVersion(String androidVersion)
    {
        this.androidVersion = androidVersion;
    }
    public void setDisplayMessage(String displayMessage)
    {
        this.displayMessage = displayMessage;
    }
    public void setMsgType(String msgType)
    {
        this.msgType = msgType;
    }

}
