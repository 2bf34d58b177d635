package com.quadavia.im.bean;

import java.util.List;

import network.http.okhttp.client.result.CountableData;

/**
 * The answer of a multipart upload (uploadUrlP / uploadUrlO): the envelope's resultCode and
 * resultMsg, and in data one entry per uploaded file. A single upload reads data.get(0).getUrl().
 */
public class UploadFileBean extends CountableData {

    private List<FileInfo> data;

    public List<FileInfo> getData() {
        return data;
    }

    public void setData(List<FileInfo> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UploadFileBean{resultCode=" + getResultCode() + ", resultMsg=" + getResultMsg() + ", data=" + data + "}";
    }

    /**
     * One stored file: url is its address; oUrl and tUrl are the original and the thumbnail
     * (the same address when the server makes no thumbnail); oFileName is the name it was sent
     * under.
     */
    public static class FileInfo {
        private String url;
        private String oUrl;
        private String tUrl;
        private String oFileName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getoUrl() {
            return oUrl;
        }

        public void setoUrl(String oUrl) {
            this.oUrl = oUrl;
        }

        public String gettUrl() {
            return tUrl;
        }

        public void settUrl(String tUrl) {
            this.tUrl = tUrl;
        }

        public String getoFileName() {
            return oFileName;
        }

        public void setoFileName(String oFileName) {
            this.oFileName = oFileName;
        }

        @Override
        public String toString() {
            return "FileInfo{url=" + url + "}";
        }
    }
}
