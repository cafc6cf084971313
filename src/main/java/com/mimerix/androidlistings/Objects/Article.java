/*
 * Plain public-field holder for one article; both image fields are typed only as Object.
 */
package com.mimerix.androidlistings.Objects;

public class Article {
    public int id;
    public String title;
    public String content;
    public String excerpt;
    public String link;
    public String post_date;
    public Object thumbnail_image;
    public Object large_image;
}
