package com.garvitor.workflow.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * WorkflowConfigCreator - создает файл конфигурации workflow-сервера.
 * Для этого использует данные из файла с шаблоном и параметрами конфигурации.
 *
 */
public class WorkflowConfigCreator {

  private static Logger logger = Logger.getLogger(WorkflowConfigCreator.class);

  static {
    final ConsoleAppender consAppend;
    // The console appender and level ALL make every message from this class print to stdout.
    consAppend = new ConsoleAppender(new PatternLayout("%r [%t] %p %c %x - %m%n"));
    logger.addAppender(consAppend);
    logger.setLevel(Level.ALL);
  }

  public static void displayHelp(){
    System.out.println("Usage: WorkflowConfigCreator <config template file> <config parameters file> <result config file>");
  }
  
  private final static String DELIMETER_SEQ = ":::";

  private final static String STRING_TOKENIZER_DELIM = "%%";
  /**
   * @param args Аргументы командной строки должны быть в следующем порядке:
   * <ul>
   * <li>имя файла с шаблоном конфигурационного файла</li>
   * <li>имя файла с конфигурационными параметрами</li>
   * <li>имя файла с результирующей конфигурацией</li>
   * </ul>
   */
  public static void main(String[] args) {
    // Any argument count other than three exits with code 1. Only the empty case logs an error.
    if (args.length == 0) {
      logger.error("No any parameters");
      displayHelp();
      System.exit(1);
    }
    if (args.length == 1) {
      displayHelp();
      System.exit(1);
    }

    if (args.length != 3){
      displayHelp();
      System.exit(1);
    }
    //три аргумента командной строки
    String str_ConfigTemplateFileName  = args[0];
    String str_ConfigParametrsFileName = args[1];
    String str_ResultFileName          = args[2];
    FileReader fr_Template = null;
    FileReader fr_Config = null;
    FileWriter fw_Result = null;
    //check Template file
    try{
      fr_Template = new FileReader(str_ConfigTemplateFileName);
    }catch(FileNotFoundException e){
      logger.error("Can't find file with configuration template |" + e.getMessage());
      System.exit(1);
    }
    //check Config file
    try{
      fr_Config = new FileReader(str_ConfigParametrsFileName);
    }catch(FileNotFoundException e){
      logger.error("Can't find file with configuration's parameters |" + e.getMessage());
      System.exit(1);
    }
    //open result file
    try{
      fw_Result = new FileWriter(str_ResultFileName);
    }catch(IOException e){
      logger.error("Can't open result file for writing |" + e.getMessage());
      System.exit(1);
    }

    //Get properties from Config file
    BufferedReader br__Config = new BufferedReader(fr_Config);
    Properties ps_Config = new Properties();
    //read from file (use format <parameter_name>:::<parameter_value>)
    //пока читаем первую строку
    String str_Row = null;
    try{
      str_Row = br__Config.readLine();
    }catch(IOException e){
      logger.error("IOException while read from configuration properties file |" + e.getMessage());
      System.exit(1);
    }
    //пока есть строки - собираем проперти
    while(str_Row != null){
      //убираем строки, начинающиеся с # - закоментированные строки
      if(!str_Row.startsWith("#") && str_Row.length() != 0){
        String str_Name=null;
        String str_Value=null;
        //на кривых строках завершаемся
        if (str_Row.indexOf(DELIMETER_SEQ) == -1){
          logger.error("Wrong row in configuration file |" + str_Row);
          System.exit(1);
        }
        str_Name  = str_Row.substring(0,str_Row.indexOf(DELIMETER_SEQ));
        // The value is everything after the first ":::", so "a:::b:::c" gives name "a" and value
        // "b:::c". Neither part is trimmed.
        str_Value = str_Row.substring(str_Row.indexOf(DELIMETER_SEQ)+DELIMETER_SEQ.length());
        // If a name appears twice, the later line replaces the earlier value.
        ps_Config.put(str_Name,str_Value);
      }
      try{
        str_Row = br__Config.readLine();
      }catch(IOException e){
        logger.error("IOException while read from configuration properties file |" + e.getMessage());
        System.exit(1);
      }
    }
    //all properties list is built
    //read template to char[]
    File file_Template = new File(str_ConfigTemplateFileName);
    // The buffer is sized from the file length in bytes; only the decoded chars read are used.
    char[] carr_Template = new char[(int)file_Template.length()];
    int i_TemplateLength = 0;
    try{
      i_TemplateLength = fr_Template.read(carr_Template);
    }catch (IOException e){
      logger.error ("Can't read data from Template file |" + e.getMessage());
      System.exit(1);
    }
    //read template to String
    String str_Template = String.valueOf(carr_Template, 0, i_TemplateLength);
    //имеем шаблон в String, можно его разбирать
    String str_Result="";
    // StringTokenizer treats each '%' as a separate delimiter, not the pair "%%", and drops every
    // delimiter. So the text between any two '%' becomes one token, and no '%' ever reaches the
    // result.
    StringTokenizer st = new StringTokenizer(str_Template, STRING_TOKENIZER_DELIM);
    while (st.hasMoreTokens()){
      String str_Token = st.nextToken();
      // The lookup is exact and case-sensitive, including any spaces kept around the name.
      String str_Value = ps_Config.getProperty(str_Token);
      if (str_Value != null){
        str_Result = str_Result + str_Value;
      }else{
        //если нет такого ключа - добавляем ключ в файл
        str_Result = str_Result + str_Token;
      }
    }

    try{
      fw_Result.write(str_Result);
      // close() flushes the buffered output. Without it, the file may be left empty or cut short.
      fw_Result.close();
    }catch(IOException e){
      logger.error ("Can't write to result file");
      System.exit(1);
    }
  }
};
