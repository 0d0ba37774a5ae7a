@ParametersAreNonnullByDefault
package com.selrovel.protocol.common.util.concurrent;

import javax.annotation.ParametersAreNonnullByDefault;
