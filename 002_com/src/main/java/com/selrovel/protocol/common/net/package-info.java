@ParametersAreNonnullByDefault
package com.selrovel.protocol.common.net;

import javax.annotation.ParametersAreNonnullByDefault;
