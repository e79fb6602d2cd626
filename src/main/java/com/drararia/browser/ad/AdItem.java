/*
 * Plain holder for one ad's image address and click-through address; both default to empty.
 */
package com.drararia.browser.ad;

public class AdItem {
    public String webUrl = "";
    public String imageUrl = "";
}
