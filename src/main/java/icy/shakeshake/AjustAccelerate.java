/*
 * Calibration screen that reads the accelerometer and the magnetic field sensor through one
 * listener, registered on resume and on button click and unregistered on pause. Each event stores
 * the raw values, derives orientation angles from both sensors and, while isCheck is false, builds
 * an orientation-corrected DataCell and passes it to processData. processData turns successive
 * cells into per-axis rates and counts turning points of the dominant axis in playTime, with
 * preDataCell and the preRate fields carrying state between events. A progress bar shows the
 * summed accelerometer reading.
 */
package icy.shakeshake;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;

/*
 *  校正程序，读取加速度和磁场传感器数据
 */
public class AjustAccelerate extends Activity {

	private SensorManager sm;
	private Sensor orientsensor;
	private Sensor accesensor;
	private Sensor msensor;

	/**
	 * Time of the last accelerometer sample that passed the 100 ms gate; starting at 0 lets the
	 * first sample pass.
	 */
	long lastUpdate = 0;
	/*
	 * isCheck为是否运行检测 前c是基准噪声 只对可变的数据进行噪声的左右假设 当前加速度和当前方向数据
	 */
	private boolean isCheck = false;
	/**
	 * Absolute value of each axis at its latest turning point, compared by maxIndex(float[]).
	 */
	private float[] max = { 0, 0, 0 };
	private float[] preXYZ = { 0, 0, 0 }; // 前速度
	private float[] preAO = { 0, 0, 0 };
	private float[] curXYZ = { 0, 0, 0 }; // 当前速度
	private float[] preRate = { 0, 0, 0 }; // 前加速度
	/**
	 * Rates at the last counted turning point; starting at 0 means the first nonzero rate on an
	 * axis counts as a sign change.
	 */
	private float preRateX = 0, preRateY = 0, preRateZ = 0; // 前一次的变化率
	private float curRateX = 0, curRateY = 0, curRateZ = 0; // 当前的变化率
	/*
	 * xyz的三个临界点的链表
	 */
	private ArrayList<DataCell> xCrest, yCrest, zCrest;

	/*
	 * 检测阈值，合力变化小于这个阈值时不计算数据 这样做，为了防止很轻的时候也被记录，容易导致计时不准确，误判
	 */
	private double forceThreshold = 0.3;
	/*
	 * 单次运动次数
	 */
	private int playTime = 1;// 初始化
	/*
	 * 记录锤子运动的时间距离
	 */
	private long lastPlay = 0;
	private long curPlay = 0;
	// 当前值和下一次的值
	private DataCell preDataCell, curDataCell;

	private float nAx, nAy, nAz;
	// 当前传感器数据
	private float cOx, cOy, cOz, cAx, cAy, cAz;
	private Button bt;
	private ProgressBar pb;

	/**
	 * Accelerometer values accepted by the 100 ms gate; they feed both the rotation matrix and the
	 * progress bar.
	 */
	float[] avalue = new float[3];
	float[] mvalue = new float[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajustaccelerate);

		// 初始化进度条
		pb = (ProgressBar) findViewById(R.id.ajust_pb);
		// 点击开始监听
		bt = (Button) findViewById(R.id.ajust_bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 注册加速度传感器
				sm.registerListener(Accelistener, accesensor,
						SensorManager.SENSOR_DELAY_GAME);
				// 注册磁场传感器
				sm.registerListener(Accelistener, msensor,
						SensorManager.SENSOR_DELAY_GAME);

			}

		});
		// 初始化传感器
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		orientsensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		accesensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		msensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		xCrest = new ArrayList<>(); yCrest = new ArrayList<>(); zCrest = new ArrayList<>();
		// A zero cell stamped now is the first reference, so a device at rest, reading about 9.8,
		// already clears forceThreshold against it.
		preDataCell = new DataCell(0f, 0f, 0f, System.currentTimeMillis());

	}

	// 监听加速度
	SensorEventListener Accelistener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long curTime = System.currentTimeMillis();

				if ((curTime - lastUpdate) > 100) {
					long deTime = curTime - lastUpdate;
					lastUpdate = curTime;
					// Speed scales the change in the summed axes per millisecond by 10000; a
					// change of 5 over 125 ms gives 400, above 350.
					float speed = Math.abs(avalue[0] + avalue[1] + avalue[2]
							- event.values[0] - event.values[1] - event.values[2])
							/ deTime * 10000;
					if (speed > 350) { // 数据有变，传感器触发
						String.format("shake detected");
					}
					avalue[0] = event.values[0];
					avalue[1] = event.values[1];
					avalue[2] = event.values[2];
				}

				if (isCheck) {
					cAx = event.values[0];
					cAy = event.values[1];
					cAz = event.values[2];
				}
				nAx = event.values[0];
				nAy = event.values[1];
				nAz = event.values[2];
			} else {
				// Any other event is taken as magnetic field data, as only these two sensors are
				// registered.
				mvalue[0] = event.values[0];
				mvalue[1] = event.values[1];
				mvalue[2] = event.values[2];

			}
			// 计算当前的方向 used for calculate
			float[] R = new float[16];
			float[] I = new float[16];
			SensorManager.getRotationMatrix(R, I, avalue, mvalue);
			float[] values = new float[3];
			// getOrientation writes azimuth, pitch and roll in radians, stored here as rotations
			// about z, x and y.
			SensorManager.getOrientation(R, values);
			cOz = values[0];
			cOx = values[1];
			cOy = values[2];
			if (!isCheck) {
				computeA();
				processData(curDataCell);
			}
			// The cast truncates the sum, so readings 0.3, 0.2 and 9.8 show as 10.
			pb.setProgress((int) (avalue[0] + avalue[1] + avalue[2]));
		}

	};

	private void processData(DataCell aCell) {
		/*
		 * 用前后两次数据的差值除以时间差（毫秒）得到各轴的变化率
		 */
		long t = aCell.time - preDataCell.time;
		// Equal timestamps would make the per-millisecond rates infinite or NaN.
		if (t == 0) {
			return;
		}
		curRateX = (aCell.x - preDataCell.x) / t;
		curRateY = (aCell.y - preDataCell.y) / t;
		curRateZ = (aCell.z - preDataCell.z) / t;

		// 这里应该区分运动的轨迹
		double FOld = Math.sqrt(aCell.x * aCell.x + aCell.y * aCell.y
				+ aCell.z * aCell.z);
		double FNew = Math.sqrt(preDataCell.x * preDataCell.x
				+ preDataCell.y * preDataCell.y + preDataCell.z * preDataCell.z);
		// f is the change in vector magnitude between this cell and the reference cell; a move
		// from 9.8 to 9.6 gives 0.2 and is ignored.
		double f = Math.abs(FOld - FNew);
		// 设置力度阈值，低于这个阈值，这不计算数据
		if ((f < forceThreshold)) {

			return;
		}

		// 当xyz轴超过临界点时,dv正负号会变动
		if (curRateX * preRateX <= 0 && curRateX != preRateX) { // 乘积为负
			xCrest.add(aCell);
			max[0] = Math.abs(aCell.x);
			int maxIndex = maxIndex(aCell);
			int maxIndex2 = maxIndex(max);
			if (maxIndex == 0 && maxIndex2 == 0) {

				preRateX = curRateX;
				// The reference cell moves only on a counted turning point, so later rates are
				// measured from it.
				preDataCell = aCell;

				// Every second counted turning point takes a timestamp; lastPlay moves only when
				// more than 1000 ms have passed since it.
				if ((playTime % 2) == 0) {
					curPlay = System.currentTimeMillis();
					if (curPlay - lastPlay > 1000) {
						lastPlay = curPlay;
					}
				}
				playTime++;
			}

		}
		if (curRateY * preRateY <= 0 && curRateY != preRateY) { // 乘积为负
			yCrest.add(aCell);
			max[1] = Math.abs(aCell.y);
			int maxIndex = maxIndex(aCell);
			int maxIndex2 = maxIndex(max);
			if (maxIndex == 1 && maxIndex2 == 1) {

				preRateY = curRateY;
				preDataCell = aCell;

				if ((playTime % 2) == 0) {
					curPlay = System.currentTimeMillis();
					if (curPlay - lastPlay > 1000) {
						lastPlay = curPlay;
					}
				}
				playTime++;
			}
		}
		if (curRateZ * preRateZ <= 0 && curRateZ != preRateZ) { // 乘积为负
			zCrest.add(aCell);
			max[2] = Math.abs(aCell.z);
			int maxIndex = maxIndex(aCell);
			int maxIndex2 = maxIndex(max);
			if (maxIndex == 2 && maxIndex2 == 2) {

				preRateZ = curRateZ;
				preDataCell = aCell;

				if ((playTime % 2) == 0) {
					curPlay = System.currentTimeMillis();
					if (curPlay - lastPlay > 1000) {
						lastPlay = curPlay;
					}
				}
				playTime++;
			}
		}
	}

	/*
	 * 计算orient矫正方向得到的值
	 */
	private void computeA() {
		/*
		 * 先绕z轴转cOz
		 * 
		 * x2=xcos(cOz)-ysin(cOz) y2=xsin(cOz)+ycos(cOz) z2=z
		 * 
		 * 然后绕x轴转cOx获得y3,z3
		 * 
		 * x3=x2 y3=y2cos(cOx)-z2sin(cOx) z3=y2sin(cOx)+z2cos(cOx)
		 * 
		 * 最后绕y轴转cOy获得x4,z4
		 * 
		 * x4=x3cos(cOy)+z3sin(cOy) y4=y3 z4=-x3sin(cOy)+z3cos(cOy)
		 */
		double x2 = cAx * Math.cos(cOz) - cAy * Math.sin(cOz);
		double y2 = cAx * Math.sin(cOz) + cAy * Math.cos(cOz);
		double z2 = cAz;

		double x3 = x2;
		double y3 = Math.cos(cOx) * y2 - Math.sin(cOx) * z2;
		double z3 = Math.sin(cOx) * y2 + Math.cos(cOx) * z2;

		double x4 = Math.sin(cOy) * z3 + Math.cos(cOy) * x3;
		double y4 = y3;
		double z4 = Math.cos(cOy) * z3 - Math.sin(cOy) * x3;

		// cAx, cAy and cAz change only while isCheck is true; while they are 0 every rotated term
		// is 0 and the cell holds the raw nAx, nAy and nAz.
		curDataCell = new DataCell((float) (nAx + x4), (float) (nAy - y4),
				(float) (nAz - z4), System.currentTimeMillis());
	}

	/*
	 * 返回当前的各个加速度中最大的哪个 0表示x轴，1表示y轴，2表示z轴
	 */
	private int maxIndex(float[] val) {
		// Ties go to the lower index: {3, 3, 1} gives 0 and {1, 2, 2} gives 1.
		if (val[0] >= val[1]) {
			if (val[0] >= val[2])
				return 0;
			else
				return 2;
		} else if (val[1] >= val[2])
			return 1;
		else
			return 2;

	}

	/**
	 * Same choice as the array version but on absolute values, so a cell (-5, 2, 4) gives 0.
	 */
	private int maxIndex(DataCell data) {
		if (Math.abs(data.x) >= Math.abs(data.y)) {
			if (Math.abs(data.x) >= Math.abs(data.z))
				return 0;
			else
				return 2;
		} else if (Math.abs(data.y) >= Math.abs(data.z))
			return 1;
		else
			return 2;

	}

	@Override
	protected void onResume() {
		// 注册加速度传感器
		sm.registerListener(Accelistener, accesensor,
				SensorManager.SENSOR_DELAY_GAME);
		// 注册磁场传感器
		sm.registerListener(Accelistener, msensor,
				SensorManager.SENSOR_DELAY_GAME);
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Unregistering stops sensor delivery while the screen is not in front.
		sm.unregisterListener(Accelistener, accesensor);
		sm.unregisterListener(Accelistener, msensor);
		super.onPause();
	}

	// 调整结束
	private void ajustFinish() {
		Bundle b = new Bundle();
		// SoundChoose receives the drum code 2 under the key index.
		b.putInt("index", AppValue.SoundDrum);
		Intent i = new Intent();
		i.putExtras(b);
		i.setClass(AjustAccelerate.this, SoundChoose.class);
		startActivity(i);

	}

	// 设置menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
