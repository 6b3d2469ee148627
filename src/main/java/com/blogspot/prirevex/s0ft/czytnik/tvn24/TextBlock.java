/*
 * A text paragraph that setText can change until accept passes it to addText, which reads the
 * current text into a TextComponent.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class TextBlock implements ContentBlock
{
    private String text;

    public TextBlock(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public void accept(ArticleAdapter adapter)
    {
        adapter.addText(this);
    }
}
