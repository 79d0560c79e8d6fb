// GrammarTables 的父类; 没有代码读它
public class ParseTables {
}
