package encoder.config;

import androidx.annotation.NonNull;

/**
 * Allow to configure an {@link EncoderRegistry}.
 */
public interface Configurator {
  /**
   * Implementation should call {@link EncoderRegistry} to register encoders.
   *
   * @param encoderRegistry is call to register encoders.
   */
  void configure(@NonNull EncoderRegistry<?> encoderRegistry);
}
