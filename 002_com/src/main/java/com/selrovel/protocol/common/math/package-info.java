@ParametersAreNonnullByDefault
package com.selrovel.protocol.common.math;

import javax.annotation.ParametersAreNonnullByDefault;
