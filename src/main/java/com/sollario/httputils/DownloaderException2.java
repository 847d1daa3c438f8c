package com.sollario.httputils;

/**
 * Failure holder passed by PS_HttpRetrieverV3.
 */
public class DownloaderException2 extends DownloaderException {
}
