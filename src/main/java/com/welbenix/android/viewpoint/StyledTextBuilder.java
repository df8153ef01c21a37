/*
 * Builds styled text by appending pieces, each optionally covered by one span, with every method
 * returning this builder so calls can chain.
 */
package com.welbenix.android.viewpoint;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

public class StyledTextBuilder extends SpannableStringBuilder{
	
	public StyledTextBuilder appendStyled(CharacterStyle style, CharSequence text ) {
		super.append(text);
		// The span covers just the appended text: with "ab" present, appending "cd" spans 2 to 4.
		setSpan(style, length() - text.length(), length(), 0);
		return this;
	}
	
	public StyledTextBuilder appendTypeface(TypefaceSpan span, CharSequence text ) {
		super.append(text);
		setSpan(span, length() - text.length(), length(), 0);
		return this;
	}
	
	/**
	 * Overridden only to return this subclass type, so plain appends keep the chain going.
	 */
	@Override
	public StyledTextBuilder append( CharSequence text ) {
		super.append(text);
		return this;
	}
	
	public StyledTextBuilder appendBold(CharSequence text) {
		return appendStyled( new StyleSpan(Typeface.BOLD), text );
	}
	
	public StyledTextBuilder appendItalic(CharSequence text) {
		return appendStyled( new StyleSpan(Typeface.ITALIC), text );
	}
	
	public StyledTextBuilder appendFont(String fontName, CharSequence text) {
		return appendTypeface( new TypefaceSpan(fontName), text);
	}
	
	public StyledTextBuilder appendColor(int color, CharSequence text) {
		return appendStyled( new ForegroundColorSpan(color), text );
	}
}
