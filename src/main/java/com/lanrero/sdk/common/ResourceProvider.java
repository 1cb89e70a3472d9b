/*
 * Gives out one lazily created ResourceApiImpl that is reused on later calls, and passes the DAO
 * through from ResourceDao's own singleton.
 */
package com.lanrero.sdk.common;

import com.lanrero.sdk.resource.ResourceApi;
import com.lanrero.sdk.resource.ResourceApiImpl;
import com.lanrero.sdk.resource.db.ResourceDao;

public class ResourceProvider {
    private static ResourceApi resource;

    public static ResourceApi getResource() {
        if (resource == null) {
            resource = new ResourceApiImpl();
        }
        return resource;
    }

    public static ResourceDao getResourceManager() {
        return ResourceDao.getInstance();
    }
}
