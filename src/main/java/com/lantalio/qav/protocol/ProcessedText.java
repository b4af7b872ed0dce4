package com.lantalio.qav.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Text that is already formatted for the protocol and is not escaped again.
 */
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface ProcessedText {
}
