package com.galtalin.lky.galtalin.record.render.filter.gpu.base;

/**
 * A filter that draws its texture as it is.
 */
public class SimpleFilter extends BaseFilter {
}
