package com.quavadex.hardcover;

/**
 * Groups the enums shared by the album rendering classes.
 */
public interface AlbumRendererEnums
{

	/**
	 * Enumeration for the possible states of the curl.
	 */
	enum CurlState
	{
		/**
		 * The curl state is none, left or right.
		 */
		NONE, LEFT, RIGHT;
	}

	enum Cover
	{
		FIRST, SECOND
	}

}
