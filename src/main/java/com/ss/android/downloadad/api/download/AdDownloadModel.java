/*
 * A value class for one app download, filled through its Builder, with toJson and fromJson
 * converting any DownloadModel to and from a JSON object under the keys id, download_url,
 * package_name and extra. The Builder shares one instance in the same way as
 * AdDownloadEventConfig's does.
 */
package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DownloadModel a host builds for an ad's app. Its JSON form travels with booked orders.
 */
public class AdDownloadModel implements DownloadModel {

    private long id;
    private String downloadUrl;
    private String packageName;
    private JSONObject extra;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    public static JSONObject toJson(DownloadModel model) throws JSONException {
        // JSONObject.put with a null URL leaves that key out, as putOpt does for a null package
        // name or extra; id is always written.
        return new JSONObject().put("id", model.getId()).put("download_url", model.getDownloadUrl())
                .putOpt("package_name", model.getPackageName()).putOpt("extra", model.getExtra());
    }

    public static AdDownloadModel fromJson(JSONObject json) {
        // Missing keys read back as defaults: id is 0, the URL and package name take optString's
        // default rather than null, and extra is null. So a null package name does not survive a
        // round trip through toJson and fromJson.
        return new Builder().setId(json.optLong("id")).setDownloadUrl(json.optString("download_url"))
                .setPackageName(json.optString("package_name")).setExtra(json.optJSONObject("extra")).build();
    }

    public static final class Builder {
        /**
         * Setters write straight into this single model, so build always answers the same object.
         */
        private final AdDownloadModel model = new AdDownloadModel();

        public Builder setId(long id) {
            model.id = id;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            model.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setPackageName(String packageName) {
            model.packageName = packageName;
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            model.extra = extra;
            return this;
        }

        public AdDownloadModel build() {
            return model;
        }
    }
}
