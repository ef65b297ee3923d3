package com.rennodor.android.updownload;

/**
 * Prints download progress as a float percentage of totalBytes, e.g. 256 of 1024 prints 25.0%,
 * prints the finished path on completion, and sends error messages to standard error while
 * ignoring the code.
 */
final class ConsoleDownloadCallback implements Download.DownloadCallback {
                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    System.out.println(((float) currentBytes / totalBytes) * 100 + "%");
                }

                @Override
                public void onComplete(String path) {
                    System.out.println("complete: " + path);
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    System.err.println(errMsg);
                }
            }
