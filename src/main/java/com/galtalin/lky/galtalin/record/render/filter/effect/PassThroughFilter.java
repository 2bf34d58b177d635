/*
 * Subclass of SimpleFilter that adds nothing, so it behaves exactly as SimpleFilter does.
 */
package com.galtalin.lky.galtalin.record.render.filter.effect;

import com.galtalin.lky.galtalin.record.render.filter.gpu.base.SimpleFilter;

public class PassThroughFilter extends SimpleFilter {
}
