/*
 * Holds the OSS upload settings read from a JSON object: the key pair, endpoint, bucket and object
 * key prefix. parseJson fills every field with optString, so a missing key becomes an empty
 * string. Until parseJson runs, every getter returns null.
 */
package com.lanrero.phone.model;

import org.json.JSONObject;

import com.lanrero.framework.base.BaseModel;

/**
 * Upload authorisation for the error-log upload to Aliyun OSS.
 */
public class OssConfig extends BaseModel {
    private String accessKeyId;
    private String accessKeySecret;
    private String endpoint;
    private String bucketName;
    private String objectKeyPrefix;

    @Override
    public void parseJson(String json) {
        JSONObject object = getJsonObject(json);
        accessKeyId = object.optString("access_key_id");
        accessKeySecret = object.optString("access_key_secret");
        endpoint = object.optString("endpoint");
        // The JSON keys are snake_case, unlike the camelCase field names they fill.
        bucketName = object.optString("bucket_name");
        // Prepended to the uploaded file name, e.g. "log/" + "7305_noIP.zip".
        objectKeyPrefix = object.optString("object_key_prefix");
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKeyPrefix() {
        return objectKeyPrefix;
    }
}
