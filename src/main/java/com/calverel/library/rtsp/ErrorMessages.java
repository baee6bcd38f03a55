/*
 * Returns the getDescriptionByType text when the client country equals "CN" in any case, otherwise
 * getDescriptionEnByType; a null country takes the second branch.
 */
package com.calverel.library.rtsp;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.CalverelErrorCodesEnum;

public class ErrorMessages
{
    public static String getDescription(int code)
    {
        return "CN".equalsIgnoreCase(CalverelClient.getInstance().getCountry()) ? CalverelErrorCodesEnum.getDescriptionByType(code) : CalverelErrorCodesEnum.getDescriptionEnByType(code);
    }
}
