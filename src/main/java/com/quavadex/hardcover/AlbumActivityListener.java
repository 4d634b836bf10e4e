package com.quavadex.hardcover;

/**
 * Callbacks for album events: covers opening and closing, and page turns.
 */
public interface AlbumActivityListener
{
	/**
	 * Front cover was opened.
	 */
	void onFrontCoverOpened();

	/**
	 * Page turned.
	 */
	void onPageTurned();

	void onFrontCoverClosed();

	void onBackCoverOpened();

	void onBackCoverClosed();

	void onLastPageTurned();
}
