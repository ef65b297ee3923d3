package com.zentezo.yellowpage.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.NumberDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Exports child catalogs and their numbers to data.txt. It then downloads each number's logo,
 * shrinks it to 90x90 and saves it as PNG.
 */
@NBSInstrumented
class MoreActivity$17$1
  implements Runnable
{
  private Bitmap bitmap;
  private Bitmap reBmp;
  final MoreActivity$17 listener;

  MoreActivity$17$1(MoreActivity$17 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    StringBuffer buffer = new StringBuffer();
    ArrayList catalogList = CatalogDao.getInstance(this.listener.activity).loadAll();
    // The loop has no condition. Its only exit is the return after i passes the last catalog, once
    // the export and logos are done.
    for (int i = 0; ; i++)
    {
      if (i >= catalogList.size())
      {
        FileStorage.getInstance(App.getContext()).writeFile("data.txt", buffer.toString());
        ArrayList allNumberList = NumberDao.getInstance(this.listener.activity).getAllNumbers();

          // One try covers the whole logo loop, so the first failure ends all remaining downloads.
          // Files already written stay.
          try {
            for (int j = 0; j < allNumberList.size(); j++)
            {
              URL url = new URL(((NumberEntity)allNumberList.get(j)).getLogo());
              InputStream is = null;
              InputStream is1 = null;
              FileOutputStream fos = null;
              try {
              is = url.openStream();
              // Two streams are opened because the bounds pass uses up is1. Pixels are decoded
              // from is.
              is1 = url.openStream();
              BitmapFactory.Options opt = new BitmapFactory.Options();
              int w = 90;
              int h = 90;
              // first pass only reads the bounds to pick a sample size
              opt.inJustDecodeBounds = true;
              NBSBitmapFactoryInstrumentation.decodeStream(is1, null, opt);
              opt.inJustDecodeBounds = false;
              // The sample size is the larger whole ratio of source size to 90. Example: 400x300
              // gives 4 and 3, so 4, which decodes to about 100x75.
              int h1 = (int) (opt.outHeight / (float) h);
              int w1 = (int) (opt.outWidth / (float) w);
              int size = h1 < w1 ? w1 : h1;
              // Images under 90 pixels give 0, and inSampleSize must be at least 1.
              if (size <= 0)
                size = 1;
              opt.inSampleSize = size;
              this.bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is, null, opt);
              // The result is then forced to exactly 90x90, so non-square logos are stretched.
              this.reBmp = this.listener.activity.scaleBitmap(this.bitmap, 90, 90);
              // The file name uses the first phone. The logo directory under external storage must
              // already exist.
              File file = new File(Environment.getExternalStorageDirectory()+"/logo/",  "asp_public_num_" + ((PhonesEntity)((NumberEntity)allNumberList.get(j)).getPhones().get(0)).getPhone() + ".png");
              try {
                fos = new FileOutputStream(file);
              } catch (FileNotFoundException e) {
                e.printStackTrace();
              }
              this.reBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
              try {
                fos.flush();
              } catch (IOException e) {
                e.printStackTrace();
              }
              
              } finally {
                try {
                  if (is1 != null)
                    is1.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
                try {
                  if (is != null)
                    is.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
                try {
                  if (fos != null)
                    fos.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }

            } catch (Exception e) {
              e.printStackTrace();
            }
        return;
      }
      else {
        CatalogEntity catalog = (CatalogEntity)catalogList.get(i);
        // Catalogs whose parent id is "0" are skipped, so only child catalogs are written.
        if ("0".equals(catalog.getPId()))
          continue;
        // Line format is "catalog:" then "name-phone " per number, one line per catalog. Example:
        // "A:B-1 C-2 \n".
        buffer.append(catalog.getName() + ":");
        ArrayList numberList = NumberDao.getInstance(this.listener.activity).getNumbersByCatalog(catalog.getCatalogId());
        NumberEntity numberEntity;
        for (int j = 0; j < numberList.size(); j++)
        {
            numberEntity = (NumberEntity)numberList.get(j);
            // Spaces are removed from names. Each number must have at least one phone, and only
            // the first is used.
            buffer.append(numberEntity.getName().replace(" ", ""));
            buffer.append("-");
            buffer.append(((PhonesEntity)numberEntity.getPhones().get(0)).getPhone());
            buffer.append(" ");
        }
          buffer.append("\n");
      }
    }

  }
}
