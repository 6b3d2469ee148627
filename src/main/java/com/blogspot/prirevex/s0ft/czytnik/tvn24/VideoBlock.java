package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Embedded video block: its title, thumbnail URL and the URL of the video itself.
 */
public class VideoBlock implements ContentBlock
{
    private String title;
    private String imageUrl;
    private String videoUrl;

    public VideoBlock(String title, String imageUrl, String videoUrl)
    {
        this.title = title;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addVideo(this);
    }
}
