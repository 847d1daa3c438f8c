/*
 * String constants naming the content kinds handled by this package, such as web pages, polls,
 * quizzes, videos, articles and galleries. Each value is the literal lowercase token.
 */
package com.example.news12volleydownloader;

public class PSDMStaticConstants {
	public static final String WEBPAGE = "webpage";
	public static final String WEBLINK = "weblink";
	public static final String WEBVIEW = "webview";
	public static final String QUIZ = "quiz";
	public static final String POLL = "poll";
	public static final String STREAMINGVIDEO = "streaming_video";

	public static final String PHOTOLIST = "photolist";

	public static final String VIDEO = "video";
	/**
	 * Compound kinds are joined with underscores, as in "video_article", while "imagegallery" and
	 * "photolist" are single words.
	 */
	public static final String VIDEO_ARTICLE = "video_article";
	public static final String ARTICLE = "article";
	public static final String GALLERY_ARTICLE = "gallery_article";
	public static final String IMAGEGALLERY = "imagegallery";
}
