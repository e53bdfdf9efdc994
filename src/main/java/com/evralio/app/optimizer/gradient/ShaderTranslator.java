/*
 * Slides one shared linear gradient along x on a paint: enabled attaches it when the paint has no
 * shader, then translates it; disabled clears the paint's shader.
 */
package com.evralio.app.optimizer.gradient;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class ShaderTranslator {

    private Matrix matrix = new Matrix();
    private LinearGradient shader;

    public ShaderTranslator(LinearGradient shader) {
        this.shader = shader;
    }

    public final void apply(Paint paint, boolean enabled, float factor){
        if (enabled){
            if (paint.getShader() ==null){
                paint.setShader(shader);
            }
            // Factor 5 gives an x offset of 10.
            matrix.setTranslate(factor*2,0f);
            shader.setLocalMatrix(matrix);
        } else{
            paint.setShader(null);
        }
    }
}
