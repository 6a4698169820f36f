/*
 * Platform service contract for a renderer that also exposes culling distance, redraw requests,
 * orientation updates and a render listener.
 */
package com.evvivo.architect;

import com.evvivo.tools.services.PlatformService;

interface RenderServiceInterface extends PlatformService {

    float getCullingDistance();

    void setCullingDistance(float distance);

    void invalidateSurface();

    void orientationChanged(int orientation);

    void setRenderListener(RenderListener listener);

}
