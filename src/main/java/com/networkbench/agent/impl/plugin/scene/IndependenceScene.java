/*
 * Scene whose completion step only logs; its scene type comes from the caller, and it attaches and
 * reports nothing itself.
 */
package com.networkbench.agent.impl.plugin.scene;

import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.plugin.SceneType;

public class IndependenceScene extends BaseScene {

    public IndependenceScene(SceneType sceneType) {
        super(sceneType);
    }

    @Override
    protected void completeSceneData() {
        DebugLog.print("SceneOnlyForIndependence completeSceneData :--------");
    }


}
