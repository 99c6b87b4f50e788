// Stand-in for Umeng auto-update (com.umeng.update.UpdateResponse): the newer version a check
// found (c_2), as UmengUpdateAgent.showUpdateDialog shows it.
package com.umeng.update;

public class UpdateResponse {

    public final String version;
    public final String notes;
    /** Where the new version is downloaded. */
    public final String url;

    UpdateResponse(String version, String notes, String url) {
        this.version = version;
        this.notes = notes;
        this.url = url;
    }
}
