// Stand-in for the AwesomeSplash library's settings (not served by any registry reached here):
// what the splash screen shows and how long each part animates. Colours are resource ids.
package com.viksaa.sssplash.lib.model;

import com.daimajia.androidanimations.library.Techniques;

public class ConfigSplash {
    int backgroundColor;
    int animCircularRevealDuration;
    int revealFlagX;
    int revealFlagY;
    int logoSplash;
    int animLogoSplashDuration;
    Techniques animLogoSplashTechnique;
    int originalHeight;
    int originalWidth;
    int animPathStrokeDrawingDuration;
    int pathSplashStrokeSize;
    int pathSplashStrokeColor;
    int animPathFillingDuration;
    int pathSplashFillColor;
    String titleSplash;
    int titleTextColor;
    float titleTextSize;
    int animTitleDuration;
    Techniques animTitleTechnique;

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getAnimCircularRevealDuration() { return animCircularRevealDuration; }
    public void setAnimCircularRevealDuration(int duration) { this.animCircularRevealDuration = duration; }
    /**
     * The reveal flags and the path stroke and fill settings are only stored here, with no
     * getters. The library's ConfigSplash exposes the reveal flags, which its splash activity uses
     * for the circular reveal, but this stub's AwesomeSplash draws neither a reveal nor a path.
     */
    public void setRevealFlagX(int revealFlagX) { this.revealFlagX = revealFlagX; }
    public void setRevealFlagY(int revealFlagY) { this.revealFlagY = revealFlagY; }
    public int getLogoSplash() { return logoSplash; }
    public void setLogoSplash(int logoSplash) { this.logoSplash = logoSplash; }
    public int getAnimLogoSplashDuration() { return animLogoSplashDuration; }
    public void setAnimLogoSplashDuration(int duration) { this.animLogoSplashDuration = duration; }
    public Techniques getAnimLogoSplashTechnique() { return animLogoSplashTechnique; }
    public void setAnimLogoSplashTechnique(Techniques technique) { this.animLogoSplashTechnique = technique; }
    public int getOriginalHeight() { return originalHeight; }
    public void setOriginalHeight(int originalHeight) { this.originalHeight = originalHeight; }
    public int getOriginalWidth() { return originalWidth; }
    public void setOriginalWidth(int originalWidth) { this.originalWidth = originalWidth; }
    public void setAnimPathStrokeDrawingDuration(int duration) { this.animPathStrokeDrawingDuration = duration; }
    public void setPathSplashStrokeSize(int size) { this.pathSplashStrokeSize = size; }
    public void setPathSplashStrokeColor(int color) { this.pathSplashStrokeColor = color; }
    public void setAnimPathFillingDuration(int duration) { this.animPathFillingDuration = duration; }
    public void setPathSplashFillColor(int color) { this.pathSplashFillColor = color; }
    public String getTitleSplash() { return titleSplash; }
    public void setTitleSplash(String titleSplash) { this.titleSplash = titleSplash; }
    public int getTitleTextColor() { return titleTextColor; }
    public void setTitleTextColor(int titleTextColor) { this.titleTextColor = titleTextColor; }
    public float getTitleTextSize() { return titleTextSize; }
    public void setTitleTextSize(float titleTextSize) { this.titleTextSize = titleTextSize; }
    public int getAnimTitleDuration() { return animTitleDuration; }
    public void setAnimTitleDuration(int duration) { this.animTitleDuration = duration; }
    public Techniques getAnimTitleTechnique() { return animTitleTechnique; }
    public void setAnimTitleTechnique(Techniques technique) { this.animTitleTechnique = technique; }
}
