/*
 * Plain data holder for a theme: its name, style descriptors keyed by string, per-view string maps
 * and visibility settings.
 */
package com.adobe.symposium2017.chrome;

import java.util.Map;

/**
 * POJO representing a theme.
 */
public class ChromeThemeDescriptor {

    public String name;
    public Map<String, ChromeStyleDescriptor> styles;
    public Map<String, Map<String, String>> views;
    public Object pinchZoom;
    public String signInVisibility;
    public String menuVisibility;
    public Map<String, String> hudVisiblity;

}
