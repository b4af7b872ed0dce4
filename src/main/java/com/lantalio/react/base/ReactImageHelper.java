package com.lantalio.react.base;

import com.cyvabex.core.base.YReactImageHelper;

/**
 * The SDK's default image hook, installed by ReactInit unless the host set one.
 */
public class ReactImageHelper implements YReactImageHelper.Executor {
}
