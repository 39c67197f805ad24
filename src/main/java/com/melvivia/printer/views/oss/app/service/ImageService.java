package com.melvivia.printer.views.oss.app.service;

/**
 * The object storage as reached through its picture endpoint (the same bucket).
 */
public class ImageService {
    private final OssService ossService;

    /**
     * It keeps the OssService it reaches the storage through and adds no calls of its own.
     */
    public ImageService(OssService ossService) {
        this.ossService = ossService;
    }
}
