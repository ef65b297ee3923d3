package com.rennodor.android.updownload;

/**
 * Writes upload progress as a float percentage, the file id returned on completion, and error
 * messages (without their codes) to standard output.
 */
final class ConsoleUploadCallback implements Upload.UploadCallback {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    System.out.println(((float) currentBytes / totalBytes * 100) + "%");
                }

                @Override
                public void onComplete(String fileId) {
                    System.out.println(fileId);
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    System.out.println(errMsg);
                }
            }
