/*
 * A plain serializable record of H5 resource pages, version, build time and minimum app version.
 */
package com.dradator.shopcore.model;

import java.io.Serializable;

public class H5ResConfigEntity implements Serializable {

    public String pages;
    public int resVersion;
    public String buildTime;
    public String minSupportAppVersion;
}
