/*
 * Maps InboxModel objects to rows of the SQLite `inbox` table and back, for DBFlow. The static
 * Property fields name each column for query building. The type-converted ones look up this
 * adapter through FlowManager to reach the converter instances it holds, which turn maps,
 * addresses and attachment arrays into TEXT. The bind methods write model fields into
 * ContentValues or statements in a fixed column order that must match the SQL strings, and
 * loadFromCursor reads them back. `_id` is the autoincrement key: the plain insert SQL leaves it
 * out, update and delete match on it, and the saver writes the assigned id back into the model.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Map;

import jodd.mail.EmailAddress;

/**
 * DBFlow adapter for the {@code inbox} table backing {@link InboxModel}.
 */
public final class InboxModel_Table extends ModelAdapter<InboxModel> {
  /**
   * Primary key column; getPrimaryConditionClause, exists and the update and delete statements all
   * match rows on it.
   */
  public static final Property<Integer> _id = new Property<Integer>(InboxModel.class, "_id");

  /**
   * The converter is resolved lazily through FlowManager because a static field cannot reach the
   * per-adapter converter instance directly. This requires an adapter to be registered for
   * InboxModel, and the cast assumes it is this class.
   */
  public static final TypeConvertedProperty<String, Map<String, String>> headers = new TypeConvertedProperty<String, Map<String, String>>(InboxModel.class, "headers", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        InboxModel_Table adapter = (InboxModel_Table) FlowManager.getModelAdapter(modelClass);
        return adapter.typeConverterMapConverter;
      }
    });

  /**
   * Account column; with uid it forms the UNIQUE pair in the creation query, and
   * MailInBoxDataService filters every read on it.
   */
  public static final Property<String> addr = new Property<String>(InboxModel.class, "addr");

  public static final Property<Long> uid = new Property<Long>(InboxModel.class, "uid");

  /**
   * Holds one address, converted by SEmailAddressConverter, while the to, cc and bcc columns hold
   * arrays through MEmailAddressConverter.
   */
  public static final TypeConvertedProperty<String, EmailAddress> from_addr = new TypeConvertedProperty<String, EmailAddress>(InboxModel.class, "from_addr", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        InboxModel_Table adapter = (InboxModel_Table) FlowManager.getModelAdapter(modelClass);
        return adapter.typeConverterSEmailAddressConverter;
      }
    });

  /**
   * Uses the same MEmailAddressConverter instance as cc_addrs and bcc_addrs.
   */
  public static final TypeConvertedProperty<String, EmailAddress[]> to_addrs = new TypeConvertedProperty<String, EmailAddress[]>(InboxModel.class, "to_addrs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        InboxModel_Table adapter = (InboxModel_Table) FlowManager.getModelAdapter(modelClass);
        return adapter.typeConverterMEmailAddressConverter;
      }
    });

  public static final TypeConvertedProperty<String, EmailAddress[]> cc_addrs = new TypeConvertedProperty<String, EmailAddress[]>(InboxModel.class, "cc_addrs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        InboxModel_Table adapter = (InboxModel_Table) FlowManager.getModelAdapter(modelClass);
        return adapter.typeConverterMEmailAddressConverter;
      }
    });

  public static final TypeConvertedProperty<String, EmailAddress[]> bcc_addrs = new TypeConvertedProperty<String, EmailAddress[]>(InboxModel.class, "bcc_addrs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        InboxModel_Table adapter = (InboxModel_Table) FlowManager.getModelAdapter(modelClass);
        return adapter.typeConverterMEmailAddressConverter;
      }
    });

  public static final Property<Integer> size = new Property<Integer>(InboxModel.class, "size");

  public static final Property<String> subject = new Property<String>(InboxModel.class, "subject");

  public static final Property<Long> send_time = new Property<Long>(InboxModel.class, "send_time");

  public static final Property<Long> recv_time = new Property<Long>(InboxModel.class, "recv_time");

  /**
   * Stored as an INTEGER flag; loadFromCursor falls back to 0 when the column is absent or null.
   */
  public static final Property<Integer> has_attachment = new Property<Integer>(InboxModel.class, "has_attachment");

  public static final Property<String> mime = new Property<String>(InboxModel.class, "mime");

  public static final Property<String> content = new Property<String>(InboxModel.class, "content");

  public static final TypeConvertedProperty<String, InboxModel.Attachment[]> attachments = new TypeConvertedProperty<String, InboxModel.Attachment[]>(InboxModel.class, "attachments", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        InboxModel_Table adapter = (InboxModel_Table) FlowManager.getModelAdapter(modelClass);
        return adapter.typeConverterAttachmentsConverter;
      }
    });

  public static final Property<Integer> unread = new Property<Integer>(InboxModel.class, "unread");

  /**
   * Order matches the column order of the creation query and getCompiledStatementQuery, `_id`
   * first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, headers, addr, uid, from_addr, to_addrs, cc_addrs, bcc_addrs, size, subject, send_time, recv_time, has_attachment, mime, content, attachments, unread};

  /**
   * Converters live on the adapter instance, so every static type-converted property above shares
   * these same objects through the registered adapter.
   */
  private final InboxModel.SEmailAddressConverter typeConverterSEmailAddressConverter = new InboxModel.SEmailAddressConverter();

  /**
   * One instance serves to_addrs, cc_addrs and bcc_addrs.
   */
  private final InboxModel.MEmailAddressConverter typeConverterMEmailAddressConverter = new InboxModel.MEmailAddressConverter();

  private final InboxModel.MapConverter typeConverterMapConverter = new InboxModel.MapConverter();

  private final InboxModel.AttachmentsConverter typeConverterAttachmentsConverter = new InboxModel.AttachmentsConverter();

  public InboxModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<InboxModel> getModelClass() {
    return InboxModel.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getTableName() {
    return "`inbox`";
  }

  /**
   * `_id` is omitted so SQLite assigns it. The 16 placeholders are filled by bindToInsertStatement
   * with start 0, positions 1 to 16.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `inbox`(`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Has 18 placeholders: `_id` plus the 16 data columns in SET, then `_id` again in WHERE.
   * bindToUpdateStatement binds them in exactly this order.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `inbox` SET `_id`=?,`headers`=?,`addr`=?,`uid`=?,`from_addr`=?,`to_addrs`=?,`cc_addrs`=?,`bcc_addrs`=?,`size`=?,`subject`=?,`send_time`=?,`recv_time`=?,`has_attachment`=?,`mime`=?,`content`=?,`attachments`=?,`unread`=? WHERE `_id`=?";
  }

  /**
   * Includes `_id`, so there are 17 placeholders. bindToStatement binds `_id` at 1, then calls
   * bindToInsertStatement with start 1, which puts headers at 2 and unread at 17.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `inbox`(`_id`,`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * UNIQUE(`addr`,`uid`) ON CONFLICT FAIL means that saving a second row with the same account and
   * uid, for example addr "a" and uid 7 twice, makes the insert fail instead of adding a
   * duplicate.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `inbox`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `headers` TEXT, `addr` TEXT, `uid` INTEGER, `from_addr` TEXT, `to_addrs` TEXT, `cc_addrs` TEXT, `bcc_addrs` TEXT, `size` INTEGER, `subject` TEXT, `send_time` INTEGER, `recv_time` INTEGER, `has_attachment` INTEGER, `mime` TEXT, `content` TEXT, `attachments` TEXT, `unread` INTEGER, UNIQUE(`addr`,`uid`) ON CONFLICT FAIL)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `inbox` WHERE `_id`=?";
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  /**
   * The saver reads this to tell a new model from a saved one; exists treats any value not above 0
   * as unsaved.
   */
  @Override
  public final Number getAutoIncrementingId(InboxModel model) {
    return model._id;
  }

  /**
   * quoteIfNeeded wraps a bare name in backticks, so "uid" and "`uid`" resolve to the same
   * property. Any name not in the table throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`_id`":
        return _id;
      case "`headers`":
        return headers;
      case "`addr`":
        return addr;
      case "`uid`":
        return uid;
      case "`from_addr`":
        return from_addr;
      case "`to_addrs`":
        return to_addrs;
      case "`cc_addrs`":
        return cc_addrs;
      case "`bcc_addrs`":
        return bcc_addrs;
      case "`size`":
        return size;
      case "`subject`":
        return subject;
      case "`send_time`":
        return send_time;
      case "`recv_time`":
        return recv_time;
      case "`has_attachment`":
        return has_attachment;
      case "`mime`":
        return mime;
      case "`content`":
        return content;
      case "`attachments`":
        return attachments;
      case "`unread`":
        return unread;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Stores the int value of the row id that the saver got back from the insert.
   */
  @Override
  public final void updateAutoIncrement(InboxModel model, Number id) {
    model._id = id.intValue();
  }

  /**
   * Keys are backticked column names. A null object field is stored as null without calling its
   * converter. `_id` is left out so an insert lets SQLite assign it.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, InboxModel model) {
    values.put("`headers`", model.headers != null ? typeConverterMapConverter.getDBValue(model.headers) : null);
    values.put("`addr`", model.addr);
    values.put("`uid`", model.uid);
    values.put("`from_addr`", model.fromAddr != null ? typeConverterSEmailAddressConverter.getDBValue(model.fromAddr) : null);
    values.put("`to_addrs`", model.toAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.toAddrs) : null);
    values.put("`cc_addrs`", model.ccAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs) : null);
    values.put("`bcc_addrs`", model.bccAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs) : null);
    values.put("`size`", model.size);
    values.put("`subject`", model.subject);
    values.put("`send_time`", model.sendTime);
    values.put("`recv_time`", model.recvTime);
    values.put("`has_attachment`", model.hasAttachment);
    values.put("`mime`", model.mime);
    values.put("`content`", model.content);
    values.put("`attachments`", model.attachments != null ? typeConverterAttachmentsConverter.getDBValue(model.attachments) : null);
    values.put("`unread`", model.unread);
  }

  /**
   * Full-row variant: puts `_id` first, then the same 16 columns as an insert.
   */
  @Override
  public final void bindToContentValues(ContentValues values, InboxModel model) {
    values.put("`_id`", model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, InboxModel model) {
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Binds positions start+1 to start+16. With start 0 this fills the plain insert query. With
   * start 1 (from bindToStatement) everything shifts by one to follow the `_id` already at
   * position 1.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, InboxModel model, int start) {
    // Null maps, addresses and attachment arrays are bound as SQL NULL and never reach their
    // converter.
    statement.bindStringOrNull(1 + start, model.headers != null ? typeConverterMapConverter.getDBValue(model.headers) : null);
    statement.bindStringOrNull(2 + start, model.addr);
    statement.bindLong(3 + start, model.uid);
    statement.bindStringOrNull(4 + start, model.fromAddr != null ? typeConverterSEmailAddressConverter.getDBValue(model.fromAddr) : null);
    statement.bindStringOrNull(5 + start, model.toAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.toAddrs) : null);
    statement.bindStringOrNull(6 + start, model.ccAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs) : null);
    statement.bindStringOrNull(7 + start, model.bccAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs) : null);
    statement.bindLong(8 + start, model.size);
    statement.bindStringOrNull(9 + start, model.subject);
    statement.bindLong(10 + start, model.sendTime);
    statement.bindLong(11 + start, model.recvTime);
    statement.bindLong(12 + start, model.hasAttachment);
    statement.bindStringOrNull(13 + start, model.mime);
    statement.bindStringOrNull(14 + start, model.content);
    statement.bindStringOrNull(15 + start, model.attachments != null ? typeConverterAttachmentsConverter.getDBValue(model.attachments) : null);
    statement.bindLong(16 + start, model.unread);
  }

  /**
   * `_id` is bound twice: at 1 for its SET entry and at 18 for the WHERE match. So an update
   * rewrites the row with the same key and leaves the key unchanged.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, InboxModel model) {
    statement.bindLong(1, model._id);
    statement.bindStringOrNull(2, model.headers != null ? typeConverterMapConverter.getDBValue(model.headers) : null);
    statement.bindStringOrNull(3, model.addr);
    statement.bindLong(4, model.uid);
    statement.bindStringOrNull(5, model.fromAddr != null ? typeConverterSEmailAddressConverter.getDBValue(model.fromAddr) : null);
    statement.bindStringOrNull(6, model.toAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.toAddrs) : null);
    statement.bindStringOrNull(7, model.ccAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs) : null);
    statement.bindStringOrNull(8, model.bccAddrs != null ? typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs) : null);
    statement.bindLong(9, model.size);
    statement.bindStringOrNull(10, model.subject);
    statement.bindLong(11, model.sendTime);
    statement.bindLong(12, model.recvTime);
    statement.bindLong(13, model.hasAttachment);
    statement.bindStringOrNull(14, model.mime);
    statement.bindStringOrNull(15, model.content);
    statement.bindStringOrNull(16, model.attachments != null ? typeConverterAttachmentsConverter.getDBValue(model.attachments) : null);
    statement.bindLong(17, model.unread);
    statement.bindLong(18, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, InboxModel model) {
    statement.bindLong(1, model._id);
  }

  /**
   * A model whose `_id` is 0 or below has never been saved, so the count query is skipped.
   * Otherwise the method counts rows whose `_id` matches.
   */
  @Override
  public final boolean exists(InboxModel model, DatabaseWrapper wrapper) {
    return model._id > 0 && SQLite.selectCountOf().from(InboxModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(InboxModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.is(model._id));
    return clause;
  }

  /**
   * After inserting, this saver passes the new row id to updateAutoIncrement so the model knows
   * its key.
   */
  @Override
  public final ModelSaver<InboxModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  /**
   * The OrDefault getters return a default when a column is missing from the cursor or holds null.
   * For converted columns, null is handed to the converter, so the converter decides the empty
   * value.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, InboxModel model) {
    model._id = cursor.getIntOrDefault("_id");
    // getColumnIndex gives -1 when the query did not select this column, for example a projection
    // without headers.
    int index_headers = cursor.getColumnIndex("headers");
    if (index_headers != -1 && !cursor.isNull(index_headers)) {
      model.headers = typeConverterMapConverter.getModelValue(cursor.getString(index_headers));
    } else {
      model.headers = typeConverterMapConverter.getModelValue(null);
    }
    model.addr = cursor.getStringOrDefault("addr");
    model.uid = cursor.getLongOrDefault("uid");
    int index_fromAddr = cursor.getColumnIndex("from_addr");
    if (index_fromAddr != -1 && !cursor.isNull(index_fromAddr)) {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(cursor.getString(index_fromAddr));
    } else {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(null);
    }
    int index_toAddrs = cursor.getColumnIndex("to_addrs");
    if (index_toAddrs != -1 && !cursor.isNull(index_toAddrs)) {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_toAddrs));
    } else {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    int index_ccAddrs = cursor.getColumnIndex("cc_addrs");
    if (index_ccAddrs != -1 && !cursor.isNull(index_ccAddrs)) {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_ccAddrs));
    } else {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    int index_bccAddrs = cursor.getColumnIndex("bcc_addrs");
    if (index_bccAddrs != -1 && !cursor.isNull(index_bccAddrs)) {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_bccAddrs));
    } else {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    model.size = cursor.getIntOrDefault("size");
    model.subject = cursor.getStringOrDefault("subject");
    model.sendTime = cursor.getLongOrDefault("send_time");
    model.recvTime = cursor.getLongOrDefault("recv_time");
    // An explicit 0 default, so a row with a null flag reads as having no attachment.
    model.hasAttachment = cursor.getIntOrDefault("has_attachment", 0);
    model.mime = cursor.getStringOrDefault("mime");
    model.content = cursor.getStringOrDefault("content");
    int index_attachments = cursor.getColumnIndex("attachments");
    if (index_attachments != -1 && !cursor.isNull(index_attachments)) {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(cursor.getString(index_attachments));
    } else {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(null);
    }
    // A missing or null flag reads as 0.
    model.unread = cursor.getIntOrDefault("unread", 0);
  }

  @Override
  public final InboxModel newInstance() {
    return new InboxModel();
  }
}
