/*
 * Pairs two int values, first and second, set once in the constructor and read back through
 * getters.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

public class ParseResult
{
    private int first;
    private int second;

    public ParseResult(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public int getFirst()
    {
        return first;
    }

    public int getSecond()
    {
        return second;
    }
}
