package com.sollario.httputils;

/**
 * The retrievers' failure holder: the same ERROR and exception fields as the downloader's own.
 */
public class DownloaderException extends com.example.news12volleydownloader.DownloaderException {
}
