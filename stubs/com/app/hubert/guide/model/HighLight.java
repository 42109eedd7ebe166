// Stand-in for the NewbieGuide library: the shape of a highlight.
package com.app.hubert.guide.model;

public class HighLight {

    public enum Shape { CIRCLE }
}
