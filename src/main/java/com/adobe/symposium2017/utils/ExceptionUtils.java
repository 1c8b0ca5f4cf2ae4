/*
 * Turns IO failures into DistributionException codes and sorts throwables into DownloadFailureType
 * groups. convertIOException first checks the exception type, then asks the injected NetworkUtils
 * whether the device is online, then asks FileUtils for free space. getDownloadFailureType reads
 * back the code and response code that a DistributionException carries.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.operation.exceptions.DistributionException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

/**
 * Utility for mapping exceptions to other types
 */
@Singleton
public class ExceptionUtils {

    private final NetworkUtils _networkUtils;
    private final FileUtils _fileUtils;

    /**
     * 30 * 1,000,000 = 30,000,000; if getAvailableSpaceOnSdCard returns less than this, an
     * otherwise unexplained IOException counts as out of disk space.
     */
    private static final long VIEWER_ZIP_RESERVED_SIZE = 30 * 1000000L;

    public enum DownloadFailureType {
        NETWORK, FULL_DISK, AUTHENTICATION, OTHER
    };


    @Inject
    public ExceptionUtils(
            NetworkUtils networkUtils,
            FileUtils fileUtils)
    {
        _networkUtils = networkUtils;
        _fileUtils = fileUtils;
    }


    /**
     * Convert an IOException to a DistributionException type
     *
     * @param e - IOException
     * @return DistributionException
     */
    public DistributionException convertIOException(IOException e) {
        // These types map to NETWORK_UNAVAILABLE without a connectivity check;
        // InterruptedIOException also covers socket timeouts.
        if ((e instanceof SocketException) ||
                (e instanceof UnknownHostException) ||
                (e instanceof InterruptedIOException) ||
                (e instanceof SSLException))
        {
            return new DistributionException(
                    ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network error", e, null, -1);
        }
        else
        {
            // For any other IOException, connectivity is checked first, so a disk error while
            // offline is still reported as a network error.
            if (!_networkUtils.isOnline()) {
                return new DistributionException(
                        ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network error", e, null, -1);
            }
            else {
                // Reached only when the device is online; for example, 20,000,000 free is below
                // 30,000,000 and gives NOT_ENOUGH_SPACE_TO_DOWNLOAD.
                if (_fileUtils.getAvailableSpaceOnSdCard() < VIEWER_ZIP_RESERVED_SIZE) {
                    return new DistributionException(
                            ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD,
                            "Out of disk space error", e, null, -1);
                }
                else {
                    return new DistributionException(
                            ViewerExceptionCode.UNKNOWN_ERROR, "Unknown Error", e, null, -1);
                }
            }
        }
    }


    /**
     * Return the DownloadFailureType of a Throwable.
     * 
     * @param throwable - The throwable
     * @return The DownloadFailureType
     */
    public DownloadFailureType getDownloadFailureType(Throwable throwable) {
        // Stays OTHER for any throwable that is not a DistributionException and for codes that
        // match no case below.
        DownloadFailureType failureType = DownloadFailureType.OTHER;

        if (throwable instanceof DistributionException) {
            DistributionException de = (DistributionException) throwable;
            ViewerExceptionCode errorCode = de.getErrorCode();
            if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                failureType = DownloadFailureType.NETWORK;
            } else if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD) {
                failureType = DownloadFailureType.FULL_DISK;
            } else {
                // Only reached when the code is neither network nor disk; for example,
                // UNKNOWN_ERROR with response 403 becomes AUTHENTICATION.
                int responseCode = de.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    failureType = DownloadFailureType.AUTHENTICATION;
                }
            }
        }

        return failureType;
    }
}
