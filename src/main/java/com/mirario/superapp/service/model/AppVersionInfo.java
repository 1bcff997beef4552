/*
 * Holds a version-check result; updateStatus is compared with the two constants, and the nested
 * object carries the download address and text for the update screen.
 */
package com.mirario.superapp.service.model;

public class AppVersionInfo {
    public static final int STATUS_TYPE_UPDATE = 1;
    public static final int STATUS_TYPE_FORCE_UPDATE = 2;

    public int updateStatus;
    public AppUpdateDescription appUpdateDescriptionDTO;

    public static class AppUpdateDescription {
        public String downloadUrl;
        public String description;
    }
}
