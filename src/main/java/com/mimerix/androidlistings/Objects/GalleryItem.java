/*
 * Public-field holder for one gallery entry; tags is a raw ArrayList and both images are untyped
 * Objects.
 */
package com.mimerix.androidlistings.Objects;

import java.util.ArrayList;

public class GalleryItem {
    public String title;
    public ArrayList tags;
    public String description;
    public String caption;
    public Object thumbnail_image;
    public Object large_image;
}
