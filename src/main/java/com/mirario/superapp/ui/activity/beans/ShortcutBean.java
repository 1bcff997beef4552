/*
 * Mutable data holder for one shortcut entry. Its field names match the keys of the entries in the
 * appLongPressList setting that the tests serve: an id, a display name, an optional page address
 * and an icon address.
 */
package com.mirario.superapp.ui.activity.beans;

public class ShortcutBean {
    private String serviceId;
    private String serviceName;
    private String serviceUrl;
    private String androidIcon;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getAndroidIcon() {
        return androidIcon;
    }

    public void setAndroidIcon(String androidIcon) {
        this.androidIcon = androidIcon;
    }
}
