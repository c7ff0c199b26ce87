/*
 * Draws the Proxima scene through a custom pipeline, either straight into the main framebuffer
 * (world mode) or into an offscreen color and depth target registered under IMAGE (film mode). A
 * frame calls beginWorld or beginFilm first, then projection and draw, and for film mode present,
 * which blits the offscreen image onto the screen. The package-visible fields mode, blend, sun and
 * params are read on each draw: three of them are packed into a uniform buffer and blend selects
 * the pipeline. preload installs the two EARTH textures as EarthTexture, which uploads a full mip
 * chain with a repeating anisotropic sampler, and close releases the GPU objects so later calls
 * recreate them lazily.
 */
package dev.ss05.halley.client.proxima;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.HalleyPipelines;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_1049;
import net.minecraft.class_10539;
import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_11286;
import net.minecraft.class_12137;
import net.minecraft.class_12253;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4725;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

final class ProximaRender implements AutoCloseable {
   /**
    * Id under which the film Scene is registered by beginFilm, released in close and blitted in
    * present.
    */
   private static final class_2960 IMAGE = HalleyAddon.id("proxima_film_frame");
   private static final class_2960[] EARTH = {
      HalleyAddon.id("textures/proxima/earth_day.png"), HalleyAddon.id("textures/proxima/earth_detail.png")
   };
   /**
    * 112 bytes is one mat4 (64) plus three vec4 (48) in std140 layout, matching the writes in
    * draw.
    */
   private static final int UNIFORM_SIZE = 112;
   /**
    * Sent to the shader as a float in the w component of the sun vector.
    */
   int mode;
   int blend;
   class_243 sun = class_243.field_1353;
   final Vector4f params = new Vector4f();
   private GpuBuffer uniforms;
   private class_11286 projection;
   private Scene scene;
   /**
    * Set by beginWorld and beginFilm; draw uses it to pick the main framebuffer or the Scene as
    * its target.
    */
   private boolean world;

   void beginWorld() {
      this.world = true;
      preload();
   }

   void beginFilm(int width, int height) {
      this.world = false;
      preload();
      // The Scene is rebuilt when it is missing, its color texture was closed, or the requested
      // size differs from the one it was built with.
      if (this.scene == null || !this.scene.ready() || this.scene.width != width || this.scene.height != height) {
         this.scene = new Scene(width, height);
         class_310.method_1551().method_1531().method_4616(IMAGE, this.scene);
      }

      // Color and depth (to 1.0) are cleared on every film frame, so draws start from an empty
      // image.
      RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(this.scene.method_68004(), -16777216, this.scene.depth, 1.0);
   }

   GpuBufferSlice projection(Matrix4f matrix) {
      // Created once and reused; each call only uploads the given matrix and returns a slice of
      // it.
      if (this.projection == null) {
         this.projection = new class_11286("SA-04 Proxima film projection");
      }

      return this.projection.method_71123(matrix);
   }

   void draw(DynamicMesh mesh, VertexFormat.class_5596 topology, Matrix4f view, GpuBufferSlice proj, class_243 eye, float time) {
      GpuDevice device = RenderSystem.getDevice();
      // Also recreated if something closed the buffer after the last draw.
      if (this.uniforms == null || this.uniforms.isClosed()) {
         this.uniforms = device.createBuffer(() -> "SA-04 Proxima scene", 136, UNIFORM_SIZE);
      }

      try (MemoryStack stack = MemoryStack.stackPush()) {
         // The put order is the uniform block layout: view, eye plus time, sun plus mode, then
         // params.
         ByteBuffer data = Std140Builder.onStack(stack, UNIFORM_SIZE)
            .putMat4f(view)
            .putVec4((float)eye.field_1352, (float)eye.field_1351, (float)eye.field_1350, time)
            .putVec4((float)this.sun.field_1352, (float)this.sun.field_1351, (float)this.sun.field_1350, this.mode)
            .putVec4(this.params)
            .get();
         device.createCommandEncoder().writeToBuffer(this.uniforms.slice(), data);
      }

      class_276 main = class_310.method_1551().method_1522();
      // In film mode this reads the Scene, so beginFilm must have run before draw.
      GpuTextureView color = this.world ? main.method_71639() : this.scene.method_71659();
      GpuTextureView depth = this.world ? main.method_71640() : this.scene.depthView;

      try (RenderPass pass = device.createCommandEncoder()
         .createRenderPass(() -> "SA-04 Proxima", color, OptionalInt.empty(), depth, OptionalDouble.empty())) {
         pass.setPipeline(HalleyPipelines.proxima(this.blend, topology));
         pass.setUniform("Projection", proj);
         pass.setUniform("ProximaScene", this.uniforms);

         // Texture i is bound as "Sampler" + i, so the sampler names follow the order of EARTH.
         for (int i = 0; i < EARTH.length; i++) {
            class_1044 texture = class_310.method_1551().method_1531().method_4619(EARTH[i]);
            pass.bindTexture("Sampler" + i, texture.method_71659(), texture.method_75484());
         }

         mesh.draw(pass);
      }
   }

   void present(class_332 graphics) {
      graphics.method_71048();
      // Negative v offset and region height flip the rendered frame vertically.
      graphics.method_25290(
         class_10799.field_56883,
         IMAGE,
         0,
         0,
         0.0F,
         -graphics.method_51443(),
         graphics.method_51421(),
         graphics.method_51443(),
         graphics.method_51421(),
         -graphics.method_51443()
      );
      graphics.method_71048();
   }

   /**
    * Replaces an id's texture only when it is not already an EarthTexture, so repeated calls keep
    * loaded textures.
    */
   static void preload() {
      class_1060 textures = class_310.method_1551().method_1531();

      for (class_2960 id : EARTH) {
         if (!(textures.method_4619(id) instanceof ProximaRender.EarthTexture)) {
            textures.method_65876(id, new ProximaRender.EarthTexture(id));
         }
      }
   }

   @Override
   public void close() {
      if (this.uniforms != null) {
         this.uniforms.close();
         this.uniforms = null;
      }

      if (this.projection != null) {
         this.projection.close();
         this.projection = null;
      }

      if (this.scene != null) {
         class_310.method_1551().method_1531().method_4615(IMAGE);
         this.scene = null;
      }
   }

   /**
    * Loads an image with a generated mip chain and a sampler it owns, instead of relying on the
    * shared sampler cache.
    */
   private static final class EarthTexture extends class_1049 {
      private class_12137 ownedSampler;

      EarthTexture(class_2960 id) {
         super(id);
      }

      public void method_65857(class_10539 contents) {
         // Releases the previous texture and owned sampler first, so a reload does not leak them.
         this.close();
         class_1011 base = contents.comp_3447();
         // The level count is the base-2 log of the largest power of two not above the shorter
         // side: for 2048x1024, highestOneBit(1024) is 1024, which has 10 trailing zeros, so the
         // texture gets 11 levels.
         int levels = Integer.numberOfTrailingZeros(Integer.highestOneBit(Math.min(base.method_4307(), base.method_4323())));
         // The loop below writes images[level] to each mip level in turn.
         class_1011[] images = class_4725.method_24102(this.method_65859(), new class_1011[]{base}, levels, class_12253.field_64077, 0.0F);

         try {
            GpuDevice device = RenderSystem.getDevice();
            this.field_56974 = device.createTexture(
               this.method_65859()::toString,
               5,
               TextureFormat.RGBA8,
               base.method_4307(),
               base.method_4323(),
               1,
               levels + 1
            );
            this.field_60597 = device.createTextureView(this.field_56974);
            // Anisotropy is capped at 8 or the device maximum, and the sampler's level-of-detail
            // limit is set to the same levels value.
            this.ownedSampler = device.createSampler(
               AddressMode.REPEAT, AddressMode.REPEAT, FilterMode.LINEAR, FilterMode.LINEAR, Math.min(8, device.getMaxSupportedAnisotropy()), OptionalDouble.of(levels)
            );
            this.field_63613 = this.ownedSampler;

            for (int level = 0; level < images.length; level++) {
               class_1011 image = images[level];
               device.createCommandEncoder().writeToTexture(this.field_56974, image, level, 0, 0, 0, image.method_4307(), image.method_4323(), 0, 0);
            }
         } finally {
            // Every image in the generated array is closed, even when texture creation or upload
            // throws.
            for (class_1011 image : images) {
               image.close();
            }
         }
      }

      @Override
      public void close() {
         super.close();
         // field_63613 is cleared only together with the owned sampler, because that is the only
         // value this class put there.
         if (this.ownedSampler != null) {
            this.ownedSampler.close();
            this.ownedSampler = null;
            this.field_63613 = null;
         }
      }
   }

   /**
    * Offscreen color target with a shared linear sampler, plus a depth texture the base class does
    * not manage, which is why close releases it separately.
    */
   private static final class Scene extends class_1044 {
      final int width;
      final int height;
      private GpuTexture depth;
      private GpuTextureView depthView;

      Scene(int width, int height) {
         this.width = width;
         this.height = height;
         GpuDevice device = RenderSystem.getDevice();
         this.field_56974 = device.createTexture(ProximaRender.IMAGE::toString, 12, TextureFormat.RGBA8, width, height, 1, 1);
         this.field_60597 = device.createTextureView(this.field_56974);
         this.field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
         this.depth = device.createTexture(() -> "SA-04 Proxima film depth", 8, TextureFormat.DEPTH32, width, height, 1, 1);
         this.depthView = device.createTextureView(this.depth);
      }

      /**
       * This becomes false once the color texture is closed, which makes beginFilm build a new
       * Scene.
       */
      boolean ready() {
         return this.field_56974 != null && !this.field_56974.isClosed();
      }

      @Override
      public void close() {
         super.close();
         if (this.depthView != null) {
            this.depthView.close();
            this.depthView = null;
         }

         if (this.depth != null) {
            this.depth.close();
            this.depth = null;
         }
      }
   }
}
