package unnamed;

public final class DecoderRouter {
  /** Pattern handed to {@link DecoderUtils#getVariants} before decoding. */
  public static final int[] VARIANT_TYPES = {1, 1, 2};

  public final PrimaryDecoder decoder = new PrimaryDecoder();
  public final FallbackDecoder fallbackDecoder = new FallbackDecoder();

  /** Decodes with the primary decoder and falls back to the other decoder if that fails. */
  public DecodeResult decode(int minLength, ImageData image, int scaledWidth) throws ScanException {
    // Computed once and shared, so the fallback decoder sees exactly the same range.
    int[] range = DecoderUtils.getVariants(image, scaledWidth, false, VARIANT_TYPES);

    try {
      return decoder.decode(minLength, image, range);
    } catch (MissingDecoderException ex) {
      return fallbackDecoder.decode(minLength, image, range);
    }
  }
}
