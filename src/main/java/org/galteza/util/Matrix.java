package org.galteza.util;

/**
 * Implements a Matrix - a lightweight container for a mathematical
 * matrix of doubles, indexed by row and column.
 */
public class Matrix {
    
    private int rows,cols;
    private double[][] data;

    private static String strings[] = {decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars(""))};
    
    /**
     * Create a new matrix of the given dimensions, the contents
     * of which will initially all be zero.
     * @param rows the number of rows in the matrix
     * @param cols the number of columns in the matrix
     */
    public Matrix(int rows,int cols) {
        this.rows = rows;
        this.cols = cols;
        data = new double[rows][cols];
    }

    /**
     * Create a new matrix that corresponds to the given affine transform. This is
     * a convenience method that simply does<p><blockquote>
     * <pre>this(new double[][] { { m00, m01, m02 }, { m10, m11, m12 }, { 0, 0, 1 } })</pre>
     * </blockquote>
     * @param m00 x'=(m00 * x)+(m01 * y)+m02
     * @param m10 y'=(m10 * x)+(m11 * y)+m12
     */
    public Matrix(double m00,double m10,double m01,double m11,double m02,double m12) {
        this(3,3);
        set(0,0,m00);
        set(0,1,m01);
        set(0,2,m02);
        set(1,0,m10);
        set(1,1,m11);
        set(1,2,m12);
        set(2,2,1);
    }

    /**
     * Return the values of the affine transform this matrix represents. This is only
     * meaningful if this matrix is 3x3.
     * @return the values m00, m10, m01, m11, m02 and m12
     */
    public double[] getAsAffineTransform() { 
        return new double[] { get(0,0), get(1,0), get(0,1), get(1,1), get(0,cols-1), get(1,cols - 1) };
    }

    /**
     * Create a new matrix based on "data". No
     * copy of the data is made.
     * @param data a 2-dimensional array of values indexed by [row][column]
     */
    public Matrix(double[][] data) {
        this.rows = data.length;
        this.cols = data[0].length;
        this.data = data;
    }

    /**
     * Create a new matrix based on "data". This matrix
     * constructor simply converts "data" to doubles, and thus
     * creates a copy of the matrix.
     * @param data a 2-dimensional array of values indexed by [row][column]
     */
    public Matrix(float[][] data) {
        this.rows = data.length;
        this.cols = data[0].length;
        this.data = new double[this.rows][this.cols];
        for (int col=0;col<cols;col++) {
            for (int row=0;row<rows;row++) {
                this.data[row][col] = data[row][col];
            }
        }
    }
    
    /**
     * Create a new matrix with the same contents as data,
     * which is specified as an array of rows of length cols.
     * @param data an array of containing the elements of the matrix joined top to bottom,
     *        left to right
     * @param cols the length of the rows to sub-divide the array into.
     */
    public Matrix(double data[],int cols) {
        int rows = data.length / cols;
        if (rows * cols != data.length) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.rows = rows;
        this.cols = cols;
        this.data = new double[rows][cols];
        for (int i=0;i<data.length;i++) {
            set(i / cols, i % cols,data[i]);
        }
    }
 
    /**
     * Create a new matrix with the same contents as data,
     * which is specified as an array of rows of length cols.
     * @param data an array of containing the elements of the matrix joined top to bottom,
     *        left to right
     * @param cols the length of the rows to sub-divide the array into.
     */
    public Matrix(float data[],int cols) {
        int rows = data.length / cols;
        if (rows * cols != data.length) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.rows = rows;
        this.cols = cols;
        this.data = new double[rows][cols];
        for (int i=0;i<data.length;i++) {
            set(i / cols, i % cols,data[i]);
        }
    }
   
    /**
     * Create a new Matrix as a copy of another one.
     * @param m the Matrix to duplicate
     */
    public Matrix(Matrix m) {
        this.cols = m.cols;
        this.rows = m.rows;
        data = new double[rows][cols];
        for (int col=0;col<cols;col++) {
            for (int row=0;row<rows;row++) {
                set(row,col,m.get(row,col));
            }
        }
    }
    
    /**
     * Returns a double array representation of the Matrix joined left to right, top to bottom.
     */
    public double[] getAsArray() {
        double data[] = new double[rows * cols];
        for (int i=0;i<data.length;i++) {
            data[i] = get(i / cols, i % cols);
        }
        return data;
    }

    /**
     * Sets the value of the cell in row "row" and column "col" 
     * @param row the row of the cell to set, where 0 <= row < getRows()
     * @param col the column of the cell to set, where 0 <= col < getCols()
     * @param value the value to assign to the cell.
     * @throws ArrayIndexOutOfBoundsException if "row" or "col" is out of range.
     */
    public void set(int row,int col,double value) {
        if (row >= rows || col >= cols || row < 0 || col < 0) {
            throw new ArrayIndexOutOfBoundsException(strings[5] + row + strings[3] + col + strings[2] + rows + "" + cols + strings[1]);
        }
        data[row][col] = value;
    }

    /**
     * Returns the value of the cell in row "row" and column "col" 
     * @param row the row of the cell to fetch, where 0 <= row < getRows()
     * @param col the column of the cell to fetch, where 0 <= col < getCols()
     * @throws ArrayIndexOutOfBoundsException if "row" or "col" is out of range.
     */
    public double get(int row,int col) {
        if (row >= rows || col >= cols || row < 0 || col < 0) {
            throw new ArrayIndexOutOfBoundsException(strings[4] + row + strings[3] + col + strings[2] + rows + "" + cols + strings[1]);
        }
        return data[row][col];
    }
    
    /**
     * Return a String representing this Matrix, with each value followed
     * by a separator and rows separated by newlines.
     */
    public String toString() {
        String buffer = "";
        for (int row=0;row<rows;row++) { 
            for (int col=0;col<cols;col++) {
                buffer += get(row,col)+strings[13];
            }
            buffer += "\n";
        }
        return buffer;
    }
 
    /**
     * Returns the number of rows in this matrix
     */
    public int getRows() {
        return rows;
    }
    
    /**
     * Returns the number of columns in this matrix
     */
    public int getCols() {
        return cols;
    }
    
    /**
     * Returns an identity matrix of the specified size
     * @param size the rows and columns of the new matrix
     */
    public static Matrix identity(int size) {
        Matrix m = new Matrix(size,size);
        for (int i=0;i<size;i++) {
            m.set(i,i,1);
        }
        return m;
    }
    
    /**
     * Swap the rows at position "row1" and "row2" for each other, returning
     * the resulting Matrix.
     * @param row1 the first row to swap
     * @param row2 the other row to swap
     * @return the changed Matrix 
     */
    public Matrix exchangeRows(int row1,int row2) {
        Matrix newm = new Matrix(this);
        for (int col=0;col<cols;col++) {
            newm.set(row1,col,get(row2,col));
            newm.set(row2,col,get(row1,col));
        }
        return newm;
    }
    
    /**
     * Delete a row from this matrix, returning the resulting new Matrix.
     * @param row the row to delete
     * @return the changed Matrix
     */
    public Matrix deleteRow(int row) {
        Matrix m2 = new Matrix(rows - 1,cols);
        for (int r=0;r<rows;r++) {
            for (int c=0;c<cols;c++) {
                if (r < row) {
                    m2.set(r,c,get(r,c));
                } else if (r > row) {
                    m2.set(r - 1,c,get(r,c));
                }
            }
        }
        return m2;
    }
    
    /**
     * Delete a column from this matrix, returning the resulting new Matrix.
     * @param column the column to delete
     * @return the changed Matrix
     */
    public Matrix deleteColumn(int column) {
        Matrix m2 = new Matrix(rows,cols - 1);
        for (int r=0;r<rows;r++) {
            for (int c=0;c<cols;c++) {
                if (c < column) {
                    m2.set(r,c,get(r,c));
                } else if (c > column) {
                    m2.set(r,c - 1,get(r,c));
                }
            }
        }
        return m2;
    }
    

    /**
     * Add this Matrix to m2, returning the resulting new Matrix.
     * @param m2 the Matrix to add
     * @return the changed Matrix
     */
    public Matrix add(Matrix m2) {
        if (cols != m2.cols || rows != m2.rows) {
            throw new IllegalArgumentException(strings[14] + rows+""+cols+strings[15] +m2.rows+""+m2.cols);
        }
        Matrix m3 = new Matrix(rows,cols);
        for (int r=0;r<rows;r++) {
            for (int c=0;c<cols;c++) {
                m3.set(r,c,get(r,c)+m2.get(r,c));
            }
        }
        return m3;
    }
    
    /**
     * Multiply every cell in the Matrix by m2, returning the resulting new Matrix.
     * @param m2 the value multiply every cell in this Matrix by
     * @return the changed Matrix
     */
    public Matrix mul(double m2) {
        Matrix m3 = new Matrix(rows,cols);
        for (int r=0;r<rows;r++) {
            for (int c=0;c<cols;c++) {
                m3.set(r,c,get(r,c) * m2);
            }
        }
        return m3;
    }

    /**
     * Raise every cell in the Matrix to the power m2, returning the resulting new Matrix.
     * @param m2 the power to raise every cell in the Matrix to
     * @return the changed Matrix
     */
    public Matrix pow(double m2) {
        Matrix m3 = new Matrix(rows,cols);
        for (int r=0;r<rows;r++) {
            for (int c=0;c<cols;c++) {
                m3.set(r,c,Math.pow(get(r,c),m2));
            }
        }
        return m3;
    }

    /**
     * Multiply this Matrix by m2, returning the resulting new Matrix. The number
     * of columns in this Matrix must equal the number of rows in m2; for example
     * a Matrix with rows=3 and cols=1, multiplied by another with rows=1 and cols=2,
     * will produce a Matrix with rows=3 and cols=2.
     * @param m2 the Matrix to multiply this Matrix by
     * @return the changed Matrix
     */
    public Matrix mul(Matrix m2) {
        if (cols != m2.rows) {
            throw new IllegalArgumentException(strings[16] + rows+""+cols+strings[15] + m2.rows+""+m2.cols);
        }
        Matrix m3 = new Matrix(rows,m2.cols);
        for (int r=0;r<rows;r++) {
            for (int c=0;c<m2.cols;c++) {
                double val = 0;
                for (int i=0;i<cols;i++) {
                    val += (get(r,i) * m2.get(i,c));
                }
                m3.set(r,c,val);
            }
        }
        return m3;
    }
 
    /**
     * Return the result of multiplying this Matrix by the inverse
     * of the Matrix m2. Equivalent to calling a.mul(m2.inverse()).
     * @param m2 the Matrix to multiply this Matrix by the inverse of
     * @return the changed Matrix
     */
    public Matrix div(Matrix m2) {
        return mul(m2.inverse());
    }
    
    /**
     * Return the determinant of this square Matrix, by cofactor expansion
     * along the first column.
     * @throws IllegalStateException if the Matrix is not square
     */
    public double determinant() {
        if (rows != cols) {
            throw new IllegalStateException(strings[6]);
        }
        if (rows == 1) {
            return get(0,0);
        }
        double det = 0.0;
        for (int i=0;i<rows;i++) {
            Matrix m2 = subMatrix(0,1,rows,cols - 1).deleteRow(i);
            det += Math.pow(-1,i) * get(i,0) * m2.determinant();
        }
        return det;
    }

    /**
     * Return this Matrix in reduced row echelon form.
     */
    public Matrix getRREF() {
        Matrix m = new Matrix(this);
        for (int i=0,p=0;i<rows && p<cols;i++,p++) {
            boolean zero = true;
            for (int j=0;zero && j<cols;j++) {
                if (m.get(i,j) != 0) {
                    zero = false;
                }
            }
            if (zero && i < rows - 1) {
                m = m.exchangeRows(i,i + 1);
                for (int j=0;zero && j<cols;j++) {
                    if (m.get(i,j) != 0) {
                        zero = false;
                    }
                }
            }
            if (zero) {
                break;
            }
            for (int j=i+1;j<rows && m.get(i,p)==0;j++) {
                if (m.get(j,p) != 0) {
                    m = m.exchangeRows(i,j);
                }
            }
            if (m.get(i,p) == 0) {
                i--;    // no pivot in column p: try the next column on this row
                continue;
            }
            double x = m.get(i,p);
            for (int j=0;j<cols;j++) {
                m.set(i,j,m.get(i,j) / x);
            }
            for (int j=0;j<rows;j++) {
                if (j != i) {
                    x = m.get(j,p);
                    for (int k=0;k<cols;k++) {
                        m.set(j,k,m.get(j,k) - m.get(i,k) * x);
                    }
                }
            }
        }
        m.clean();
        return m;
    }

    /**
     * Clean up errors of the order e-10 to 0, and set NaN values to 0
     */
    public void clean() {
        for (int r=0;r<rows;r++) {
            for (int c=0;c<cols;c++) {
                double val = get(r,c);
                if (val == 0 || Math.abs(val) < 1.0e-10 || val != val) {
                    val = 0.0;
                }
                set(r,c,val);
            }
        }
    }


    /**
     * Append the given matrix to the right of this one
     * @param m2 the Matrix to append on the right
     * @return the changed Matrix
     */
    public Matrix appendHorizontal(Matrix m2) {
        // returns a new matrix formed by appending 
        // the specified matrix to the right of this one.
        // the two must have the same number of rows.
        if (m2.rows != rows) {
            throw new IllegalArgumentException(strings[10] + m2.rows + strings[9] + rows + strings[8]);
        }
        Matrix m3 = new Matrix(rows,cols+m2.cols);
        for (int row=0;row<rows;row++) {
            for (int col=0;col<cols;col++) {
                m3.set(row,col,get(row,col));
            }
            for (int col=0;col<m2.cols;col++) {
                m3.set(row,cols+col,m2.get(row,col));
            }
        }
        return m3;
    }

    /**
     * Append the given matrix below this one.
     * @param m2 the Matrix to append below
     * @return the changed Matrix
     */
    public Matrix appendVertical(Matrix m2) {
        // returns a new matrix formed by appending 
        // the specified matrix to the bottom of this one.
        // the two must have the same number of cols.
        if (m2.cols != cols) {
            throw new IllegalArgumentException(strings[10] + m2.cols + strings[12] + cols + strings[11]);
        }
        Matrix m3 = new Matrix(rows + m2.rows,cols);
        for (int col=0;col<cols;col++) {
            for (int row=0;row<rows;row++) {
                m3.set(row,col,get(row,col));
            }
            for (int row=0;row<m2.rows;row++) {
                m3.set(rows + row,col,m2.get(row,col));
            }
        }
        return m3;
    }    
    
    /**
     * Returns a sub-matrix of a this Matrix, Where the first returned 
     * element is at position (startrow,startcol), and has a height of
     * height and a width of width
     * @param startrow the row of the first returned element
     * @param startcol the column of the first returned element
     * @param height the number of rows to return
     * @param width the number of columns to return
     * @return the newly formed Matrix.
     */
    public Matrix subMatrix(int startrow,int startcol,int height,int width) {
        Matrix m2 = new Matrix(height,width);
        for (int col=startcol;col<startcol+width;col++) {
            for (int row=startrow;row<startrow+height;row++) {
                m2.set(row-startrow,col-startcol,get(row,col));
            }
        }
        return m2;
    }

    /**
     * Return the inverse of this Matrix, or throw an
     * ArithmeticException if the Matrix has no inverse.
     * @throws ArithmeticException if the Matrix can't be inverted.
     * @return the newly created inverted Matrix.
     */
    public Matrix inverse() throws ArithmeticException { 
        Matrix m2 = appendHorizontal(identity(Math.min(cols,rows)));
        for (int i=0;i<Math.min(rows,cols);i++) {
            for (int j=i;j<rows - 1 && m2.get(i,i)==0;j++,m2=m2.exchangeRows(i,j));
            if (m2.get(i,i)==0) {
                throw new ArithmeticException(strings[7]);
            }
            m2 = m2.pivot(i,i);
        }
        return m2.subMatrix(0,cols,rows,cols);
    }

    /**
     * Return a new Matrix, formed by pivoting this Matrix on
     * the element in row "row" and column "col".
     * @param row the row to pivot on
     * @param col the column to pivot on
     * @return a Matrix pivoted on (row,col)
     */
    public Matrix pivot(int row,int col) {
        Matrix m2 = new Matrix(this);
        for (int k=0;k<cols;k++) {
            m2.set(row,k,get(row,k) / get(row,col));
        }
        for (int j=0;j<rows;j++) {
            double x = get(j,col) / get(row,col);
            for (int k=0;k<cols;k++) {
                if (j != row) {
                    m2.set(j,k,get(j,k) - get(row,k) * x);
                }
            }
        }
        return m2;
    }
    
    private static char[] xorChars(String str) { char[] data = str.toCharArray(); if (data.length == 1) { data[0] = (char)(data[0] ^ 't'); } return data; }
    private static String decodeString(char[] data) { for (int i=0,l=data.length;i<l;i++) { char k; switch (i%5) { case 0: k='\u007F'; break; case 1: k='7'; break; case 2: k='9'; break; case 3: k=':'; break; default: k='t'; } data[i] = (char)(data[i] ^ k); } return new String(data).intern(); }
}
