package encoder.config;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

/**
 * Registry used to register {@link ObjectEncoder} or {@link ValueEncoder}.
 */
public interface EncoderRegistry<T extends EncoderRegistry<T>> {
  /**
   * Register an {@link ObjectEncoder} for an object.
   *
   * @param type class of the object.
   * @param objectEncoder used to encode the object.
   * @param <U> type of the object
   * @return registry to add more encoders.
   */
  @NonNull
  <U> T registerObjectEncoder(@NonNull Class<U> type, @NonNull ObjectEncoder<? super U> objectEncoder);

  /**
   * Register a {@link ValueEncoder} for an object.
   *
   * @param type class of the object
   * @param valueEncoder used to encode the object
   * @param <U> type of the object
   * @return registry to add more encoders.
   */
  @NonNull
  <U> T registerValueEncoder(@NonNull Class<U> type, @NonNull ValueEncoder<? super U> valueEncoder);
}
