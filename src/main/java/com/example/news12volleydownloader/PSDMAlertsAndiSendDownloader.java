/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.example.news12volleydownloader;

public class PSDMAlertsAndiSendDownloader {
}
