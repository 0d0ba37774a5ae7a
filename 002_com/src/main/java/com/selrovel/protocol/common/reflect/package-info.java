@ParametersAreNonnullByDefault
package com.selrovel.protocol.common.reflect;

import javax.annotation.ParametersAreNonnullByDefault;
