package com.alsarix.protobuf.app;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Application {
  private Application() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public interface StartRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * string name = 1;
     * @return The name.
     */
    String getName();
    /**
     * string name = 1;
     * @return The bytes for name.
     */
    ByteString
        getNameBytes();

    /**
     * string args = 2;
     * @return The args.
     */
    String getArgs();
    /**
     * string args = 2;
     * @return The bytes for args.
     */
    ByteString
        getArgsBytes();
  }
  public  static final class StartRequest extends
      GeneratedMessageLite<
          StartRequest, StartRequest.Builder> implements
      StartRequestOrBuilder {
    private StartRequest() {
      name_ = "";
      args_ = "";
    }
    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;
    /**
     * string name = 1;
     * @return The name.
     */
    @Override
    public String getName() {
      return name_;
    }
    /**
     * string name = 1;
     * @return The bytes for name.
     */
    @Override
    public ByteString
        getNameBytes() {
      return ByteString.copyFromUtf8(name_);
    }
    /**
     * string name = 1;
     * @param value The name to set.
     */
    private void setName(
        String value) {
      value.getClass();
  
      name_ = value;
    }
    /**
     * string name = 1;
     */
    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }
    /**
     * string name = 1;
     * @param value The bytes for name to set.
     */
    private void setNameBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    public static final int ARGS_FIELD_NUMBER = 2;
    private String args_;
    /**
     * string args = 2;
     * @return The args.
     */
    @Override
    public String getArgs() {
      return args_;
    }
    /**
     * string args = 2;
     * @return The bytes for args.
     */
    @Override
    public ByteString
        getArgsBytes() {
      return ByteString.copyFromUtf8(args_);
    }
    /**
     * string args = 2;
     * @param value The args to set.
     */
    private void setArgs(
        String value) {
      value.getClass();
  
      args_ = value;
    }
    /**
     * string args = 2;
     */
    private void clearArgs() {
      
      args_ = getDefaultInstance().getArgs();
    }
    /**
     * string args = 2;
     * @param value The bytes for args to set.
     */
    private void setArgsBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      args_ = value.toStringUtf8();
    }

    public static StartRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static StartRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static StartRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static StartRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static StartRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static StartRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static StartRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static StartRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static StartRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static StartRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static StartRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static StartRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(StartRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          StartRequest, Builder> implements
        StartRequestOrBuilder {
      // Construct using StartRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * string name = 1;
       * @return The name.
       */
      @Override
      public String getName() {
        return instance.getName();
      }
      /**
       * string name = 1;
       * @return The bytes for name.
       */
      @Override
      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * string name = 1;
       * @param value The name to set.
       * @return This builder for chaining.
       */
      public Builder setName(
          String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * string name = 1;
       * @return This builder for chaining.
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * string name = 1;
       * @param value The bytes for name to set.
       * @return This builder for chaining.
       */
      public Builder setNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * string args = 2;
       * @return The args.
       */
      @Override
      public String getArgs() {
        return instance.getArgs();
      }
      /**
       * string args = 2;
       * @return The bytes for args.
       */
      @Override
      public ByteString
          getArgsBytes() {
        return instance.getArgsBytes();
      }
      /**
       * string args = 2;
       * @param value The args to set.
       * @return This builder for chaining.
       */
      public Builder setArgs(
          String value) {
        copyOnWrite();
        instance.setArgs(value);
        return this;
      }
      /**
       * string args = 2;
       * @return This builder for chaining.
       */
      public Builder clearArgs() {
        copyOnWrite();
        instance.clearArgs();
        return this;
      }
      /**
       * string args = 2;
       * @param value The bytes for args to set.
       * @return This builder for chaining.
       */
      public Builder setArgsBytes(
          ByteString value) {
        copyOnWrite();
        instance.setArgsBytes(value);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new StartRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "name_",
              "args_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<StartRequest> parser = PARSER;
          if (parser == null) {
            synchronized (StartRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final StartRequest DEFAULT_INSTANCE;
    static {
      StartRequest defaultInstance = new StartRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        StartRequest.class, defaultInstance);
    }

    public static StartRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<StartRequest> PARSER;

    public static com.google.protobuf.Parser<StartRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface LockStatusResponseOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <pre>
     * If app is locked
     * </pre>
     *
     * bool locked = 1;
     * @return The locked.
     */
    boolean getLocked();
  }
  public  static final class LockStatusResponse extends
      GeneratedMessageLite<
          LockStatusResponse, LockStatusResponse.Builder> implements
      LockStatusResponseOrBuilder {
    private LockStatusResponse() {
    }
    public static final int LOCKED_FIELD_NUMBER = 1;
    private boolean locked_;
    /**
     * <pre>
     * If app is locked
     * </pre>
     *
     * bool locked = 1;
     * @return The locked.
     */
    @Override
    public boolean getLocked() {
      return locked_;
    }
    /**
     * <pre>
     * If app is locked
     * </pre>
     *
     * bool locked = 1;
     * @param value The locked to set.
     */
    private void setLocked(boolean value) {
      
      locked_ = value;
    }
    /**
     * <pre>
     * If app is locked
     * </pre>
     *
     * bool locked = 1;
     */
    private void clearLocked() {
      
      locked_ = false;
    }

    public static LockStatusResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LockStatusResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LockStatusResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LockStatusResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LockStatusResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LockStatusResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LockStatusResponse parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LockStatusResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LockStatusResponse parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static LockStatusResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LockStatusResponse parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LockStatusResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(LockStatusResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          LockStatusResponse, Builder> implements
        LockStatusResponseOrBuilder {
      // Construct using LockStatusResponse.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * If app is locked
       * </pre>
       *
       * bool locked = 1;
       * @return The locked.
       */
      @Override
      public boolean getLocked() {
        return instance.getLocked();
      }
      /**
       * <pre>
       * If app is locked
       * </pre>
       *
       * bool locked = 1;
       * @param value The locked to set.
       * @return This builder for chaining.
       */
      public Builder setLocked(boolean value) {
        copyOnWrite();
        instance.setLocked(value);
        return this;
      }
      /**
       * <pre>
       * If app is locked
       * </pre>
       *
       * bool locked = 1;
       * @return This builder for chaining.
       */
      public Builder clearLocked() {
        copyOnWrite();
        instance.clearLocked();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new LockStatusResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "locked_",
            };
            String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0007";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<LockStatusResponse> parser = PARSER;
          if (parser == null) {
            synchronized (LockStatusResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final LockStatusResponse DEFAULT_INSTANCE;
    static {
      LockStatusResponse defaultInstance = new LockStatusResponse();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        LockStatusResponse.class, defaultInstance);
    }

    public static LockStatusResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<LockStatusResponse> PARSER;

    public static com.google.protobuf.Parser<LockStatusResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface LockStatusRequestOrBuilder extends
      MessageLiteOrBuilder {
  }
  public  static final class LockStatusRequest extends
      GeneratedMessageLite<
          LockStatusRequest, LockStatusRequest.Builder> implements
      LockStatusRequestOrBuilder {
    private LockStatusRequest() {
    }
    public static LockStatusRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LockStatusRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LockStatusRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LockStatusRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LockStatusRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static LockStatusRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LockStatusRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LockStatusRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LockStatusRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static LockStatusRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LockStatusRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LockStatusRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(LockStatusRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          LockStatusRequest, Builder> implements
        LockStatusRequestOrBuilder {
      // Construct using LockStatusRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new LockStatusRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<LockStatusRequest> parser = PARSER;
          if (parser == null) {
            synchronized (LockStatusRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final LockStatusRequest DEFAULT_INSTANCE;
    static {
      LockStatusRequest defaultInstance = new LockStatusRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        LockStatusRequest.class, defaultInstance);
    }

    public static LockStatusRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<LockStatusRequest> PARSER;

    public static com.google.protobuf.Parser<LockStatusRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface GetErrorResponseOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * uint32 code = 1;
     * @return The code.
     */
    int getCode();

    /**
     * string text = 2;
     * @return The text.
     */
    String getText();
    /**
     * string text = 2;
     * @return The bytes for text.
     */
    ByteString
        getTextBytes();
  }
  public  static final class GetErrorResponse extends
      GeneratedMessageLite<
          GetErrorResponse, GetErrorResponse.Builder> implements
      GetErrorResponseOrBuilder {
    private GetErrorResponse() {
      text_ = "";
    }
    public static final int CODE_FIELD_NUMBER = 1;
    private int code_;
    /**
     * uint32 code = 1;
     * @return The code.
     */
    @Override
    public int getCode() {
      return code_;
    }
    /**
     * uint32 code = 1;
     * @param value The code to set.
     */
    private void setCode(int value) {
      
      code_ = value;
    }
    /**
     * uint32 code = 1;
     */
    private void clearCode() {
      
      code_ = 0;
    }

    public static final int TEXT_FIELD_NUMBER = 2;
    private String text_;
    /**
     * string text = 2;
     * @return The text.
     */
    @Override
    public String getText() {
      return text_;
    }
    /**
     * string text = 2;
     * @return The bytes for text.
     */
    @Override
    public ByteString
        getTextBytes() {
      return ByteString.copyFromUtf8(text_);
    }
    /**
     * string text = 2;
     * @param value The text to set.
     */
    private void setText(
        String value) {
      value.getClass();
  
      text_ = value;
    }
    /**
     * string text = 2;
     */
    private void clearText() {
      
      text_ = getDefaultInstance().getText();
    }
    /**
     * string text = 2;
     * @param value The bytes for text to set.
     */
    private void setTextBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      text_ = value.toStringUtf8();
    }

    public static GetErrorResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static GetErrorResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetErrorResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static GetErrorResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetErrorResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static GetErrorResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetErrorResponse parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static GetErrorResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetErrorResponse parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetErrorResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetErrorResponse parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static GetErrorResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetErrorResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GetErrorResponse, Builder> implements
        GetErrorResponseOrBuilder {
      // Construct using GetErrorResponse.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * uint32 code = 1;
       * @return The code.
       */
      @Override
      public int getCode() {
        return instance.getCode();
      }
      /**
       * uint32 code = 1;
       * @param value The code to set.
       * @return This builder for chaining.
       */
      public Builder setCode(int value) {
        copyOnWrite();
        instance.setCode(value);
        return this;
      }
      /**
       * uint32 code = 1;
       * @return This builder for chaining.
       */
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      /**
       * string text = 2;
       * @return The text.
       */
      @Override
      public String getText() {
        return instance.getText();
      }
      /**
       * string text = 2;
       * @return The bytes for text.
       */
      @Override
      public ByteString
          getTextBytes() {
        return instance.getTextBytes();
      }
      /**
       * string text = 2;
       * @param value The text to set.
       * @return This builder for chaining.
       */
      public Builder setText(
          String value) {
        copyOnWrite();
        instance.setText(value);
        return this;
      }
      /**
       * string text = 2;
       * @return This builder for chaining.
       */
      public Builder clearText() {
        copyOnWrite();
        instance.clearText();
        return this;
      }
      /**
       * string text = 2;
       * @param value The bytes for text to set.
       * @return This builder for chaining.
       */
      public Builder setTextBytes(
          ByteString value) {
        copyOnWrite();
        instance.setTextBytes(value);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GetErrorResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "code_",
              "text_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002" +
                "\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<GetErrorResponse> parser = PARSER;
          if (parser == null) {
            synchronized (GetErrorResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final GetErrorResponse DEFAULT_INSTANCE;
    static {
      GetErrorResponse defaultInstance = new GetErrorResponse();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        GetErrorResponse.class, defaultInstance);
    }

    public static GetErrorResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GetErrorResponse> PARSER;

    public static com.google.protobuf.Parser<GetErrorResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface GetErrorRequestOrBuilder extends
      MessageLiteOrBuilder {
  }
  public  static final class GetErrorRequest extends
      GeneratedMessageLite<
          GetErrorRequest, GetErrorRequest.Builder> implements
      GetErrorRequestOrBuilder {
    private GetErrorRequest() {
    }
    public static GetErrorRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static GetErrorRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetErrorRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static GetErrorRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetErrorRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static GetErrorRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetErrorRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static GetErrorRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetErrorRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetErrorRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetErrorRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static GetErrorRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetErrorRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GetErrorRequest, Builder> implements
        GetErrorRequestOrBuilder {
      // Construct using GetErrorRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GetErrorRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<GetErrorRequest> parser = PARSER;
          if (parser == null) {
            synchronized (GetErrorRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final GetErrorRequest DEFAULT_INSTANCE;
    static {
      GetErrorRequest defaultInstance = new GetErrorRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        GetErrorRequest.class, defaultInstance);
    }

    public static GetErrorRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GetErrorRequest> PARSER;

    public static com.google.protobuf.Parser<GetErrorRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface DataExchangeRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * bytes data = 1;
     * @return The data.
     */
    ByteString getData();
  }
  public  static final class DataExchangeRequest extends
      GeneratedMessageLite<
          DataExchangeRequest, DataExchangeRequest.Builder> implements
      DataExchangeRequestOrBuilder {
    private DataExchangeRequest() {
      data_ = ByteString.EMPTY;
    }
    public static final int DATA_FIELD_NUMBER = 1;
    private ByteString data_;
    /**
     * bytes data = 1;
     * @return The data.
     */
    @Override
    public ByteString getData() {
      return data_;
    }
    /**
     * bytes data = 1;
     * @param value The data to set.
     */
    private void setData(ByteString value) {
      value.getClass();
  
      data_ = value;
    }
    /**
     * bytes data = 1;
     */
    private void clearData() {
      
      data_ = getDefaultInstance().getData();
    }

    public static DataExchangeRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DataExchangeRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DataExchangeRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DataExchangeRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DataExchangeRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static DataExchangeRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DataExchangeRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DataExchangeRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DataExchangeRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static DataExchangeRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DataExchangeRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DataExchangeRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(DataExchangeRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          DataExchangeRequest, Builder> implements
        DataExchangeRequestOrBuilder {
      // Construct using DataExchangeRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * bytes data = 1;
       * @return The data.
       */
      @Override
      public ByteString getData() {
        return instance.getData();
      }
      /**
       * bytes data = 1;
       * @param value The data to set.
       * @return This builder for chaining.
       */
      public Builder setData(ByteString value) {
        copyOnWrite();
        instance.setData(value);
        return this;
      }
      /**
       * bytes data = 1;
       * @return This builder for chaining.
       */
      public Builder clearData() {
        copyOnWrite();
        instance.clearData();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new DataExchangeRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "data_",
            };
            String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<DataExchangeRequest> parser = PARSER;
          if (parser == null) {
            synchronized (DataExchangeRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final DataExchangeRequest DEFAULT_INSTANCE;
    static {
      DataExchangeRequest defaultInstance = new DataExchangeRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        DataExchangeRequest.class, defaultInstance);
    }

    public static DataExchangeRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<DataExchangeRequest> PARSER;

    public static com.google.protobuf.Parser<DataExchangeRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface AppStateResponseOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     * @return The enum numeric value on the wire for state.
     */
    int getStateValue();
    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     * @return The state.
     */
    AppState getState();
  }
  public  static final class AppStateResponse extends
      GeneratedMessageLite<
          AppStateResponse, AppStateResponse.Builder> implements
      AppStateResponseOrBuilder {
    private AppStateResponse() {
      state_ = 0;
    }
    public static final int STATE_FIELD_NUMBER = 1;
    private int state_;
    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     * @return The enum numeric value on the wire for state.
     */
    @Override
    public int getStateValue() {
      return state_;
    }
    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     * @return The state.
     */
    @Override
    public AppState getState() {
      AppState result = AppState.forNumber(state_);
      return result == null ? AppState.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     * @param value The enum numeric value on the wire for state to set.
     */
    private void setStateValue(int value) {
      state_ = value;
    }
    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     * @param value The state to set.
     */
    private void setState(AppState value) {
      state_ = value.getNumber();
    }
    /**
     * <pre>
     * Current application state
     * </pre>
     *
     * AppState state = 1;
     */
    private void clearState() {
      
      state_ = 0;
    }

    public static AppStateResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppStateResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppStateResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppStateResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppStateResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppStateResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppStateResponse parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppStateResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppStateResponse parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppStateResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppStateResponse parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppStateResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppStateResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AppStateResponse, Builder> implements
        AppStateResponseOrBuilder {
      // Construct using AppStateResponse.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <pre>
       * Current application state
       * </pre>
       *
       * AppState state = 1;
       * @return The enum numeric value on the wire for state.
       */
      @Override
      public int getStateValue() {
        return instance.getStateValue();
      }
      /**
       * <pre>
       * Current application state
       * </pre>
       *
       * AppState state = 1;
       * @param value The enum numeric value on the wire for state to set.
       * @return This builder for chaining.
       */
      public Builder setStateValue(int value) {
        copyOnWrite();
        instance.setStateValue(value);
        return this;
      }
      /**
       * <pre>
       * Current application state
       * </pre>
       *
       * AppState state = 1;
       * @return The state.
       */
      @Override
      public AppState getState() {
        return instance.getState();
      }
      /**
       * <pre>
       * Current application state
       * </pre>
       *
       * AppState state = 1;
       * @param value The state to set.
       * @return This builder for chaining.
       */
      public Builder setState(AppState value) {
        copyOnWrite();
        instance.setState(value);
        return this;
      }
      /**
       * <pre>
       * Current application state
       * </pre>
       *
       * AppState state = 1;
       * @return This builder for chaining.
       */
      public Builder clearState() {
        copyOnWrite();
        instance.clearState();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppStateResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "state_",
            };
            String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AppStateResponse> parser = PARSER;
          if (parser == null) {
            synchronized (AppStateResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AppStateResponse DEFAULT_INSTANCE;
    static {
      AppStateResponse defaultInstance = new AppStateResponse();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AppStateResponse.class, defaultInstance);
    }

    public static AppStateResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppStateResponse> PARSER;

    public static com.google.protobuf.Parser<AppStateResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public enum AppState
      implements Internal.EnumLite {
    /**
     * <pre>
     * Application is closed
     * </pre>
     *
     * APP_CLOSED = 0;
     */
    APP_CLOSED(0),
    /**
     * <pre>
     * Application is running
     * </pre>
     *
     * APP_STARTED = 1;
     */
    APP_STARTED(1),
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * Application is closed
     * </pre>
     *
     * APP_CLOSED = 0;
     */
    public static final int APP_CLOSED_VALUE = 0;
    /**
     * <pre>
     * Application is running
     * </pre>
     *
     * APP_STARTED = 1;
     */
    public static final int APP_STARTED_VALUE = 1;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static AppState valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AppState forNumber(int value) {
      switch (value) {
        case 0: return APP_CLOSED;
        case 1: return APP_STARTED;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<AppState>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        AppState> internalValueMap =
          new Internal.EnumLiteMap<AppState>() {
            @Override
            public AppState findValueByNumber(int number) {
              return AppState.forNumber(number);
            }
          };

    public static Internal.EnumVerifier 
        internalGetVerifier() {
      return AppStateVerifier.INSTANCE;
    }

    private static final class AppStateVerifier implements
         Internal.EnumVerifier { 
      static final Internal.EnumVerifier INSTANCE =
          new AppStateVerifier();
      @Override
      public boolean isInRange(int number) {
        return AppState.forNumber(number) != null;
      }
    };

    private final int value;

    private AppState(int value) {
      this.value = value;
    }
  }

  public interface AppLoadFileRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * string path = 1;
     * @return The path.
     */
    String getPath();
    /**
     * string path = 1;
     * @return The bytes for path.
     */
    ByteString
        getPathBytes();
  }
  public  static final class AppLoadFileRequest extends
      GeneratedMessageLite<
          AppLoadFileRequest, AppLoadFileRequest.Builder> implements
      AppLoadFileRequestOrBuilder {
    private AppLoadFileRequest() {
      path_ = "";
    }
    public static final int PATH_FIELD_NUMBER = 1;
    private String path_;
    /**
     * string path = 1;
     * @return The path.
     */
    @Override
    public String getPath() {
      return path_;
    }
    /**
     * string path = 1;
     * @return The bytes for path.
     */
    @Override
    public ByteString
        getPathBytes() {
      return ByteString.copyFromUtf8(path_);
    }
    /**
     * string path = 1;
     * @param value The path to set.
     */
    private void setPath(
        String value) {
      value.getClass();
  
      path_ = value;
    }
    /**
     * string path = 1;
     */
    private void clearPath() {
      
      path_ = getDefaultInstance().getPath();
    }
    /**
     * string path = 1;
     * @param value The bytes for path to set.
     */
    private void setPathBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      path_ = value.toStringUtf8();
    }

    public static AppLoadFileRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppLoadFileRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppLoadFileRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppLoadFileRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppLoadFileRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppLoadFileRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppLoadFileRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppLoadFileRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppLoadFileRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppLoadFileRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppLoadFileRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppLoadFileRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppLoadFileRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AppLoadFileRequest, Builder> implements
        AppLoadFileRequestOrBuilder {
      // Construct using AppLoadFileRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * string path = 1;
       * @return The path.
       */
      @Override
      public String getPath() {
        return instance.getPath();
      }
      /**
       * string path = 1;
       * @return The bytes for path.
       */
      @Override
      public ByteString
          getPathBytes() {
        return instance.getPathBytes();
      }
      /**
       * string path = 1;
       * @param value The path to set.
       * @return This builder for chaining.
       */
      public Builder setPath(
          String value) {
        copyOnWrite();
        instance.setPath(value);
        return this;
      }
      /**
       * string path = 1;
       * @return This builder for chaining.
       */
      public Builder clearPath() {
        copyOnWrite();
        instance.clearPath();
        return this;
      }
      /**
       * string path = 1;
       * @param value The bytes for path to set.
       * @return This builder for chaining.
       */
      public Builder setPathBytes(
          ByteString value) {
        copyOnWrite();
        instance.setPathBytes(value);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppLoadFileRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "path_",
            };
            String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AppLoadFileRequest> parser = PARSER;
          if (parser == null) {
            synchronized (AppLoadFileRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AppLoadFileRequest DEFAULT_INSTANCE;
    static {
      AppLoadFileRequest defaultInstance = new AppLoadFileRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AppLoadFileRequest.class, defaultInstance);
    }

    public static AppLoadFileRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppLoadFileRequest> PARSER;

    public static com.google.protobuf.Parser<AppLoadFileRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface AppExitRequestOrBuilder extends
      MessageLiteOrBuilder {
  }
  public  static final class AppExitRequest extends
      GeneratedMessageLite<
          AppExitRequest, AppExitRequest.Builder> implements
      AppExitRequestOrBuilder {
    private AppExitRequest() {
    }
    public static AppExitRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppExitRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppExitRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppExitRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppExitRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppExitRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppExitRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppExitRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppExitRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppExitRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppExitRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppExitRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppExitRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AppExitRequest, Builder> implements
        AppExitRequestOrBuilder {
      // Construct using AppExitRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppExitRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AppExitRequest> parser = PARSER;
          if (parser == null) {
            synchronized (AppExitRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AppExitRequest DEFAULT_INSTANCE;
    static {
      AppExitRequest defaultInstance = new AppExitRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AppExitRequest.class, defaultInstance);
    }

    public static AppExitRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppExitRequest> PARSER;

    public static com.google.protobuf.Parser<AppExitRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface AppButtonReleaseRequestOrBuilder extends
      MessageLiteOrBuilder {
  }
  public  static final class AppButtonReleaseRequest extends
      GeneratedMessageLite<
          AppButtonReleaseRequest, AppButtonReleaseRequest.Builder> implements
      AppButtonReleaseRequestOrBuilder {
    private AppButtonReleaseRequest() {
    }
    public static AppButtonReleaseRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonReleaseRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonReleaseRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonReleaseRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonReleaseRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonReleaseRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonReleaseRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppButtonReleaseRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppButtonReleaseRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppButtonReleaseRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppButtonReleaseRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppButtonReleaseRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppButtonReleaseRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AppButtonReleaseRequest, Builder> implements
        AppButtonReleaseRequestOrBuilder {
      // Construct using AppButtonReleaseRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppButtonReleaseRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = null;
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AppButtonReleaseRequest> parser = PARSER;
          if (parser == null) {
            synchronized (AppButtonReleaseRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AppButtonReleaseRequest DEFAULT_INSTANCE;
    static {
      AppButtonReleaseRequest defaultInstance = new AppButtonReleaseRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AppButtonReleaseRequest.class, defaultInstance);
    }

    public static AppButtonReleaseRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppButtonReleaseRequest> PARSER;

    public static com.google.protobuf.Parser<AppButtonReleaseRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface AppButtonPressRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * string args = 1;
     * @return The args.
     */
    String getArgs();
    /**
     * string args = 1;
     * @return The bytes for args.
     */
    ByteString
        getArgsBytes();

    /**
     * int32 index = 2;
     * @return The index.
     */
    int getIndex();
  }
  public  static final class AppButtonPressRequest extends
      GeneratedMessageLite<
          AppButtonPressRequest, AppButtonPressRequest.Builder> implements
      AppButtonPressRequestOrBuilder {
    private AppButtonPressRequest() {
      args_ = "";
    }
    public static final int ARGS_FIELD_NUMBER = 1;
    private String args_;
    /**
     * string args = 1;
     * @return The args.
     */
    @Override
    public String getArgs() {
      return args_;
    }
    /**
     * string args = 1;
     * @return The bytes for args.
     */
    @Override
    public ByteString
        getArgsBytes() {
      return ByteString.copyFromUtf8(args_);
    }
    /**
     * string args = 1;
     * @param value The args to set.
     */
    private void setArgs(
        String value) {
      value.getClass();
  
      args_ = value;
    }
    /**
     * string args = 1;
     */
    private void clearArgs() {
      
      args_ = getDefaultInstance().getArgs();
    }
    /**
     * string args = 1;
     * @param value The bytes for args to set.
     */
    private void setArgsBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      args_ = value.toStringUtf8();
    }

    public static final int INDEX_FIELD_NUMBER = 2;
    private int index_;
    /**
     * int32 index = 2;
     * @return The index.
     */
    @Override
    public int getIndex() {
      return index_;
    }
    /**
     * int32 index = 2;
     * @param value The index to set.
     */
    private void setIndex(int value) {
      
      index_ = value;
    }
    /**
     * int32 index = 2;
     */
    private void clearIndex() {
      
      index_ = 0;
    }

    public static AppButtonPressRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonPressRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonPressRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonPressRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonPressRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonPressRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonPressRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppButtonPressRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppButtonPressRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppButtonPressRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppButtonPressRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppButtonPressRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppButtonPressRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AppButtonPressRequest, Builder> implements
        AppButtonPressRequestOrBuilder {
      // Construct using AppButtonPressRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * string args = 1;
       * @return The args.
       */
      @Override
      public String getArgs() {
        return instance.getArgs();
      }
      /**
       * string args = 1;
       * @return The bytes for args.
       */
      @Override
      public ByteString
          getArgsBytes() {
        return instance.getArgsBytes();
      }
      /**
       * string args = 1;
       * @param value The args to set.
       * @return This builder for chaining.
       */
      public Builder setArgs(
          String value) {
        copyOnWrite();
        instance.setArgs(value);
        return this;
      }
      /**
       * string args = 1;
       * @return This builder for chaining.
       */
      public Builder clearArgs() {
        copyOnWrite();
        instance.clearArgs();
        return this;
      }
      /**
       * string args = 1;
       * @param value The bytes for args to set.
       * @return This builder for chaining.
       */
      public Builder setArgsBytes(
          ByteString value) {
        copyOnWrite();
        instance.setArgsBytes(value);
        return this;
      }

      /**
       * int32 index = 2;
       * @return The index.
       */
      @Override
      public int getIndex() {
        return instance.getIndex();
      }
      /**
       * int32 index = 2;
       * @param value The index to set.
       * @return This builder for chaining.
       */
      public Builder setIndex(int value) {
        copyOnWrite();
        instance.setIndex(value);
        return this;
      }
      /**
       * int32 index = 2;
       * @return This builder for chaining.
       */
      public Builder clearIndex() {
        copyOnWrite();
        instance.clearIndex();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppButtonPressRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "args_",
              "index_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0004";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AppButtonPressRequest> parser = PARSER;
          if (parser == null) {
            synchronized (AppButtonPressRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AppButtonPressRequest DEFAULT_INSTANCE;
    static {
      AppButtonPressRequest defaultInstance = new AppButtonPressRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AppButtonPressRequest.class, defaultInstance);
    }

    public static AppButtonPressRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppButtonPressRequest> PARSER;

    public static com.google.protobuf.Parser<AppButtonPressRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface AppButtonPressReleaseRequestOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * string args = 1;
     * @return The args.
     */
    String getArgs();
    /**
     * string args = 1;
     * @return The bytes for args.
     */
    ByteString
        getArgsBytes();

    /**
     * int32 index = 2;
     * @return The index.
     */
    int getIndex();
  }
  public  static final class AppButtonPressReleaseRequest extends
      GeneratedMessageLite<
          AppButtonPressReleaseRequest, AppButtonPressReleaseRequest.Builder> implements
      AppButtonPressReleaseRequestOrBuilder {
    private AppButtonPressReleaseRequest() {
      args_ = "";
    }
    public static final int ARGS_FIELD_NUMBER = 1;
    private String args_;
    /**
     * string args = 1;
     * @return The args.
     */
    @Override
    public String getArgs() {
      return args_;
    }
    /**
     * string args = 1;
     * @return The bytes for args.
     */
    @Override
    public ByteString
        getArgsBytes() {
      return ByteString.copyFromUtf8(args_);
    }
    /**
     * string args = 1;
     * @param value The args to set.
     */
    private void setArgs(
        String value) {
      value.getClass();
  
      args_ = value;
    }
    /**
     * string args = 1;
     */
    private void clearArgs() {
      
      args_ = getDefaultInstance().getArgs();
    }
    /**
     * string args = 1;
     * @param value The bytes for args to set.
     */
    private void setArgsBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      args_ = value.toStringUtf8();
    }

    public static final int INDEX_FIELD_NUMBER = 2;
    private int index_;
    /**
     * int32 index = 2;
     * @return The index.
     */
    @Override
    public int getIndex() {
      return index_;
    }
    /**
     * int32 index = 2;
     * @param value The index to set.
     */
    private void setIndex(int value) {
      
      index_ = value;
    }
    /**
     * int32 index = 2;
     */
    private void clearIndex() {
      
      index_ = 0;
    }

    public static AppButtonPressReleaseRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonPressReleaseRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppButtonPressReleaseRequest parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppButtonPressReleaseRequest parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppButtonPressReleaseRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AppButtonPressReleaseRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppButtonPressReleaseRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AppButtonPressReleaseRequest, Builder> implements
        AppButtonPressReleaseRequestOrBuilder {
      // Construct using AppButtonPressReleaseRequest.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * string args = 1;
       * @return The args.
       */
      @Override
      public String getArgs() {
        return instance.getArgs();
      }
      /**
       * string args = 1;
       * @return The bytes for args.
       */
      @Override
      public ByteString
          getArgsBytes() {
        return instance.getArgsBytes();
      }
      /**
       * string args = 1;
       * @param value The args to set.
       * @return This builder for chaining.
       */
      public Builder setArgs(
          String value) {
        copyOnWrite();
        instance.setArgs(value);
        return this;
      }
      /**
       * string args = 1;
       * @return This builder for chaining.
       */
      public Builder clearArgs() {
        copyOnWrite();
        instance.clearArgs();
        return this;
      }
      /**
       * string args = 1;
       * @param value The bytes for args to set.
       * @return This builder for chaining.
       */
      public Builder setArgsBytes(
          ByteString value) {
        copyOnWrite();
        instance.setArgsBytes(value);
        return this;
      }

      /**
       * int32 index = 2;
       * @return The index.
       */
      @Override
      public int getIndex() {
        return instance.getIndex();
      }
      /**
       * int32 index = 2;
       * @param value The index to set.
       * @return This builder for chaining.
       */
      public Builder setIndex(int value) {
        copyOnWrite();
        instance.setIndex(value);
        return this;
      }
      /**
       * int32 index = 2;
       * @return This builder for chaining.
       */
      public Builder clearIndex() {
        copyOnWrite();
        instance.clearIndex();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppButtonPressReleaseRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "args_",
              "index_",
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0004";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AppButtonPressReleaseRequest> parser = PARSER;
          if (parser == null) {
            synchronized (AppButtonPressReleaseRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AppButtonPressReleaseRequest DEFAULT_INSTANCE;
    static {
      AppButtonPressReleaseRequest defaultInstance = new AppButtonPressReleaseRequest();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AppButtonPressReleaseRequest.class, defaultInstance);
    }

    public static AppButtonPressReleaseRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AppButtonPressReleaseRequest> PARSER;

    public static com.google.protobuf.Parser<AppButtonPressReleaseRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
