// Stand-in for blaze3d's RenderPipeline: a declared pipeline that only keeps its location, built with a small builder.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10789;
import net.minecraft.class_2960;

public final class RenderPipeline {
    private final class_2960 location;

    private RenderPipeline(class_2960 location) {
        this.location = location;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** Everything but the location is accepted and dropped: nothing is ever drawn. */
    public static final class Builder {
        private class_2960 location;

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            return this;
        }

        public Builder withSampler(String name) {
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            return this;
        }

        public Builder withoutBlend() {
            return this;
        }

        public Builder withDepthWrite(boolean write) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            return this;
        }

        /**
         * This build checks nothing and accepts a null location, while the game's builder throws
         * an IllegalStateException when the location, a shader or the vertex format is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location);
        }
    }
}
