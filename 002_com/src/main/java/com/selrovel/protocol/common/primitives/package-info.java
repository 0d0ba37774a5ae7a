@ParametersAreNonnullByDefault
package com.selrovel.protocol.common.primitives;

import javax.annotation.ParametersAreNonnullByDefault;
